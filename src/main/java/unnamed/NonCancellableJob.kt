/*
 * Job stub that always reports itself active and without a parent, and ignores lifecycle changes:
 * start and cancel do nothing, and children and completion handlers get a no-op handle. INSTANCE
 * is a shared instance keyed by JobKeys.JOB.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.DisposableHandle

// A job that is always active and cannot be cancelled.
class NonCancellableJob(key: ContextKey) : AbstractJobBase(key), CoroutineJob {
    override val isActive: Boolean
        get() = true

    override val parent: CoroutineJob?
        get() = null

    override fun start(): Boolean {
        // Returns false because there is nothing to start.
        return false
    }

    override fun getCancellationException(): CancellationException {
        // A job that is always active has no cancellation cause, so asking for one throws.
        throw IllegalStateException("This job is always active")
    }

    override fun attachChild(child: ChildJob): ChildHandle {
        return NoOpHandle
    }

    override fun cancel(e: CancellationException?) {
    }

    override fun invokeOnCompletion(handler: (Throwable?) -> Unit): DisposableHandle {
        // Handlers are never registered, so they never run.
        return NoOpHandle
    }

    override fun invokeOnCompletion(onCancelling: Boolean, invokeImmediately: Boolean, handler: (Throwable?) -> Unit): DisposableHandle {
        return NoOpHandle
    }

    override suspend fun join() {
        // The job never completes, so joining would wait forever; it throws instead.
        throw UnsupportedOperationException("This job is always active")
    }

    override fun toString(): String {
        return "NonCancellable"
    }

    companion object {
        @JvmField
        val INSTANCE = NonCancellableJob(JobKeys.JOB)
    }
}
