/*
 * Warms the store before the lookup. A missing cache entry and a null result from resolve both
 * fall through to loadWith with the same key and loader.
 */
package unnamed

// Returns the cached key for [key] when it still resolves, otherwise loads it through [loader].
internal class CacheFirstLoader(
    private val store: DpopRepository,
    private val key: String,
    private val loader: (StoredProfile) -> Any?,
    private val forceRefresh: Boolean,
) : () -> Any? {
    override fun invoke(): Any? {
        store.ensureReady()
        val cached = store.findIndexedKey(key)
        if (cached != null) {
            // forceRefresh only reaches resolve; loadWith never receives it.
            val trusted = store.restoreKey(cached, forceRefresh)
            if (trusted != null) return trusted
        }
        return store.createKey(key, loader)
    }
}
