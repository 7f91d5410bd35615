/*
 * The time limit of a connection to an already saved network (WifiConnectCoroutine posts it
 * 20 s after re-enabling that network): when the device is still not on the SSID by then, the
 * watching receiver is taken off and the helper's callback gets ERR_COULD_NOT_CONNECT. The
 * receivers clear the helper's handler once they see the outcome, so it runs only without one.
 */
package unnamed

import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

class WIFIConnectionRunnable(
    private val helper: WifiConnectHelper,
    private val ssid: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (helper.isConnectedToSsid(ssid)) return
        SdkUtils.logInfo("WifiUtils", "connect to $ssid timed out ($kind)")
        WifiConnectHelper.unregisterSafely(helper.mContext, helper.fallbackConnectionReceiver)
        helper.callback?.onConnectError(WifiPeapConnErr.ERR_COULD_NOT_CONNECT)
    }
}
