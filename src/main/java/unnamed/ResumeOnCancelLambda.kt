/*
 * Resumes the waiting continuation successfully with Unit on every call and ignores any throwable
 * passed in.
 */
package unnamed

import kotlin.coroutines.Continuation

/**
 * `ResumeOnCancelLambda`：被调用时以 Unit 恢复挂起的续体。
 */
class ResumeOnCancelLambda(
    /** 需要恢复的续体。 */
    private val cont: Continuation<Unit>
) : (Throwable?) -> Unit {
    override operator fun invoke(e: Throwable?) {
        cont.resumeWith(Result.success(Unit))
    }
}
