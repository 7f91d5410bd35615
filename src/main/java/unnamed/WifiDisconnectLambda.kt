/*
 * Disables a Wi-Fi network by id on the IO dispatcher, then logs the outcome and reports it to the
 * listener on the main dispatcher.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 异步断开连接并回调结果的 lambda：在 IO 线程禁用网络后回到主线程回调监听器。
 */
class WifiDisconnectLambda(
    private val helper: WifiConnectHelper,
    private val networkId: Ref.IntRef,
    private val ssid: String,
    private val listener: DisconnectListener
) {
    suspend operator fun invoke() {
        // networkId is a shared Ref, so the id used is its value when this runs, not when the
        // object was built. The returned boolean chooses the callback.
        val result = withContext(Dispatchers.IO) {
            helper.wifiManager.disableNetwork(networkId.element)
        }
        // 在主线程记录结果并分发成功/失败回调。
        withContext(Dispatchers.Main) {
            SdkUtils.logInfo(
                "WifiUtils", StringBuilder("doDisconnect ssid = ").append(ssid).append(" result = ").append(result).toString()
            )
            if (result) {
                listener.onSuccess()
            } else {
                listener.onFailure()
            }
        }
    }
}
