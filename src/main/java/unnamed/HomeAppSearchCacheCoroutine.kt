/*
 * Saves the fragment's searchResults under cacheKey, and does nothing when the current instance is
 * null.
 */
package unnamed

import com.bytedance.topgo.fragment.HomeAppSearchFragment

fun HomeAppSearchFragment.cacheSearchResults(cacheKey: String) {
    (SearchCache.provider.current().instance as SearchCache?)?.saveCache(searchResults, cacheKey)
}
