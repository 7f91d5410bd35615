/*
 * Resumes a continuation with a stored state when the task runs. run gets the state from the
 * subclass through takeState and splits it with getExceptionalResult and getSuccessfulResult. For
 * resume modes 1 and 2 with no exception, it calls cancelResult and resumes with the cancellation
 * cause instead when the context's job is no longer active. Thread-context values from delegate.g
 * are set around the resume and restored afterwards. Any throwable, including one from afterTask,
 * goes to handleFatalException.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutinesInternalError

abstract class DispatchedTask<T>(public var resumeMode: Int) : tr1(0L, vr1.g) {
    abstract val delegate: Continuation<T>

    @Suppress("UNCHECKED_CAST")
    open fun getSuccessfulResult(state: Any?): T = state as T

    open fun getExceptionalResult(state: Any?): Throwable? = (state as? kn)?.a

    abstract fun takeState(): Any?

    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        // Nothing is reported unless at least one of the two failures exists, and this early
        // return also makes the cause below non-null.
        if (exception == null && finallyException == null) {
            return
        }
        if (exception != null && finallyException != null) {
            // When both fail, the afterTask failure is passed to ot.i together with the main one,
            // and the main one stays the reported cause.
            ot.i(exception, finallyException)
        }
        val cause = exception ?: finallyException
        val reason = CoroutinesInternalError(
            "Fatal exception in coroutines machinery for " + this +
                ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause!!
        )
        q01.C(delegate.context, reason)
    }

    override fun run() {
        val taskContext = b
        try {
            @Suppress("UNCHECKED_CAST")
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.e
            val context = continuation.context
            val oldValue = dt1.c(context, delegate.g)
            // When dt1.c returns the dt1.a value, nm0.W is skipped, and the finally block then
            // always restores the context.
            val undispatchedCompletion = if (oldValue !== dt1.a) nm0.W(continuation, context, oldValue) else null
            try {
                val state = takeState()
                val exception = getExceptionalResult(state)
                // An exceptional state is delivered even if the job has been cancelled
                val job = if (exception == null && (resumeMode == 1 || resumeMode == 2)) {
                    continuation.context[qb2.b]
                } else {
                    null
                }
                if (job != null && !job.isActive) {
                    val cause = job.l()
                    cancelResult(state, cause)
                    continuation.resumeWithException(cause)
                } else {
                    if (exception != null)
                        continuation.resumeWithException(exception)
                    else
                        continuation.resume(getSuccessfulResult(state))
                }
            } finally {
                if (undispatchedCompletion == null || undispatchedCompletion.a0()) {
                    dt1.a(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            // afterTask runs exactly once on either path, and its own failure is captured rather
            // than thrown so it can be reported together with e.
            val afterTaskResult = runCatching { taskContext.afterTask() }
            handleFatalException(e, afterTaskResult.exceptionOrNull())
            return
        }
        val afterTaskResult = runCatching { taskContext.afterTask() }
        handleFatalException(null, afterTaskResult.exceptionOrNull())
    }

    abstract fun cancelResult(state: Any?, cause: CancellationException)
}
