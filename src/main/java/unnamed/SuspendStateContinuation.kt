/*
 * Continuation for the diagnose state machine. It keeps three saved state slots, a label and the
 * last result. On resume it calls repository.diagnose again with null arguments and itself as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * 挂起函数 `diagnose` 的状态机续体。
 *
 * 恢复时保存结果，在 `label` 上置最高位后再次调用 `diagnose` 继续执行。
 */
class SuspendStateContinuation(
    /** 外层 this（DiagnoseRepositoryImpl），用于再次调用 `diagnose`。 */
    private val repository: DiagnoseRepositoryImpl,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var state0: Any? = null

    var state1: Any? = null

    var state2: Any? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Or-ing in Int.MIN_VALUE sets only the sign bit, so the lower label bits are kept
        // unchanged.
        label = label or Int.MIN_VALUE
        return repository.diagnose(null, null, null, this)
    }
}
