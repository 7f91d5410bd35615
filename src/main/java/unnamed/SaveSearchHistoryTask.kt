/*
 * Saves the app search page's recent list under key (DispatchConsumer 6, after a search result was
 * clicked); the page reads it back from the same key when it opens.
 */
package unnamed

import com.bytedance.topgo.fragment.HomeAppSearchFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class SaveSearchHistoryTask(
    private val key: String,
    private val fragment: HomeAppSearchFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val history = fragment.searchResults ?: return
        AppConfig.getInstance().putObject(history, key)
    }
}
