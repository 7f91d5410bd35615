/*
 * The scope the APM event store's work runs in: background threads, one failure does not stop the rest.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object ApmScope {
    @JvmField
    val SCOPE: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
