/*
 * Asks the helper's WifiManager to disable the network whose id the shared IntRef holds at call
 * time.
 */
package unnamed

import kotlin.jvm.internal.Ref

class DisableNetworkAction(
    private val wifiConnectHelper: WifiConnectHelper,
    private val networkId: Ref.IntRef,
) {
    fun invoke(): Boolean {
        return wifiConnectHelper.wifiManager.disableNetwork(networkId.element)
    }
}
