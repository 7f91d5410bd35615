/*
 * Ignores the cancellation cause and removes pending posts of block from the dispatcher's handler,
 * so that block does not run later.
 */
package unnamed

import android.os.Handler

/**
 * 取消时从 dispatcher 的 handler 上移除尚未执行的 block。
 */
class RemoveCallbackLambda(
    private val dispatcher: HandlerDispatcher,
    private val block: Runnable,
) : Function1<Throwable?, Unit> {

    override fun invoke(throwable: Throwable?) {
        val handler: Handler = dispatcher.handler
        handler.removeCallbacks(block)
    }
}
