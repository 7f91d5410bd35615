/*
 * The VPN settings page's location request failed: the progress goes away, a reload the user asked
 * for (isManual) tells why, and the node list shows what is still cached (or the error layout).
 */
package unnamed

import com.bytedance.topgo.fragment.VpnSettingFragment
import com.bytedance.topgo.network.error.ActionError

class ServerLocationsCallback(
    private val isManual: Boolean,
    private val fragment: VpnSettingFragment,
) : (Any) -> Unit {
    override fun invoke(error: Any) {
        fragment.hideProgressIfIdle()
        if (isManual) {
            val message = when (error) {
                is ActionError -> error.errorMessage
                is Throwable -> error.message
                else -> null
            }
            if (!message.isNullOrEmpty()) {
                ToastUtils.show(message)
            }
        }
        if (fragment.view != null) {
            fragment.updateNodeList(fragment.currentVpnProtocol)
        }
    }
}
