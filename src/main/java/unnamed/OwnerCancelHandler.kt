/*
 * Releases the captured owner on host when invoked, whatever the cause.
 */
package unnamed

class OwnerCancelHandler(
    private val host: OwnerHost,
    private val owner: Any?
) : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        host.release(owner)
    }
}
