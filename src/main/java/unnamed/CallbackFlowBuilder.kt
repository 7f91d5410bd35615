/*
 * Runs the user block against the send scope and then requires its channel to be closed for
 * sending. awaitClose meets this by suspending until the channel closes. copyWith rebuilds the
 * flow with a new context, capacity or overflow policy but keeps the same block.
 */
package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlin.coroutines.CoroutineContext

/**
 * callbackFlow 的 Flow 实现：执行 block 后要求 channel 已关闭。
 */
class CallbackFlowBuilder(
    val block: suspend (SendScope) -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow,
) : ChannelFlowBase(context, capacity, onBufferOverflow) {

    /**
     * Holds the same block so copyWith can pass it to the new instance.
     */
    val blockForCopy: suspend (SendScope) -> Unit = block

    override suspend fun collectTo(scope: SendScope) {
        block(scope)
        // If the block returns with the channel still open, collection fails here instead of
        // leaving the registered callback active.
        if (!(scope as SendScopeCoroutine).channel.isClosedForSend) {
            throw IllegalStateException("'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\nOtherwise, a callback/listener may leak in case of external cancellation.\nSee callbackFlow API documentation for the details.")
        }
    }

    override fun copyWith(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow,
    ): ChannelFlowBase {
        return CallbackFlowBuilder(blockForCopy, context, capacity, onBufferOverflow)
    }

    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
