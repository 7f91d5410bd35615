/*
 * Declares a job contract: whether it is active, completion handlers that return disposable
 * handles, starting, cancelling with a cause, suspending until it finishes, and parent and child
 * links between jobs.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.DisposableHandle

interface FlowJob : ContextElement {

    public val isActive: Boolean

    public fun invokeOnCompletion(handler: (Throwable?) -> Unit): DisposableHandle

    public fun invokeOnCompletion(
        onCancelling: Boolean,
        invokeImmediately: Boolean,
        handler: (Throwable?) -> Unit
    ): DisposableHandle

    public fun start(): Boolean

    public fun cancel(cause: CancellationException)

    public suspend fun join()

    public fun getCancellationException(): CancellationException

    public fun attachChild(child: ChildJob): ChildHandle

    public fun getParent(): FlowJob?
}
