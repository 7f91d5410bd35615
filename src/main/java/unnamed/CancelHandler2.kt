/*
 * Adapts a failure callback: whatever cause it receives, it just cancels the wrapped Cancellable2.
 */
package unnamed

class CancelHandler2(
    private val cancellable: Cancellable2
) : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        cancellable.cancel()
    }
}
