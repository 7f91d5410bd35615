/*
 * Saves the fragment's searchResults under cacheKey in AppConfig, where the search page reads its
 * history.
 */
package unnamed

import com.bytedance.topgo.fragment.HomeAppSearchFragment

fun HomeAppSearchFragment.cacheSearchResults(cacheKey: String) {
    AppConfig.putObject(searchResults, cacheKey)
}
