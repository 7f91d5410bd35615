/*
 * When invoked, runs the undelivered-element callback for the held element. If the helper returns
 * an exception, it is reported with the stored context through ColorSpanFactory.reportUndelivered;
 * a null result reports nothing.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.UndeliveredElementException

class LinkedUndeliveredCleanup(
    private val onUndeliveredElement: (Any?) -> Unit,
    private val element: Any?,
    private val context: CoroutineContext
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        val ex: UndeliveredElementException? =
            SdkUtils.callUndeliveredElementCatchingException(onUndeliveredElement, element, null)
        ex?.let { exception ->
            ColorSpanFactory.reportUndelivered(context, exception)
        }
    }
}
