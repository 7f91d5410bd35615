/*
 * Runs the same two steps on lock for any cause passed in, including a null cause.
 */
package unnamed

// Cancellation handler: clears the owner of the lock and unlocks it.
internal class ReleaseOnCancel(
    private val lock: a51,
    private val ownerHolder: y41,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        a51.h.set(lock, null)
        lock.d(null)
    }
}
