/*
 * Clears the stored device key on the IO dispatcher and reports to the debug screen whether a key
 * existed, was absent, or clearing failed.
 */
package unnamed

import com.bytedance.topgo.debug.DebugActivity
import com.volcengine.corplink.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 调试页中删除密钥的协程任务。
 *
 * 在 IO 调度器上清除已保存的密钥，随后恢复按钮交互并提示删除结果。
 */
class DeleteKeyCoroutine(private val activity: DebugActivity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val deleted = runCatching {
            withContext(Dispatchers.IO) {
                val holder = DpopRegistration.getStateHolder()
                // Reading, clearing and releasing the key all run under the holder's lock, so
                // other code that takes the same lock sees them as one step.
                synchronized(holder.lock) {
                    val key = holder.deviceKeyProvider()
                    holder.clearRegistration()
                    holder.keyReleaser(key)
                    // The result is true only if a key existed before clearing; a null key is
                    // still cleared and released, but the outcome is reported as absent.
                    key != null
                }
            }
        }
        // This runs on every path, because runCatching captures any exception from the IO block.
        (activity.binding.extra as android.view.View).isEnabled = true
        if (deleted.isFailure) {
            ToastUtils.show(R.string.debug_key_delete_failed)
        } else if (deleted.getOrDefault(false)) {
            ToastUtils.show(R.string.debug_key_deleted)
        } else {
            ToastUtils.show(R.string.debug_key_absent)
        }
    }
}
