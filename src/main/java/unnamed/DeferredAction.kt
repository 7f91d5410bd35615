/*
 * Wraps six unrelated actions behind one no-argument function, so a caller can build one now and
 * run it later. kind picks the branch and decides how target and payload are cast, so a mismatched
 * pair throws ClassCastException. Kind 0 yields a String, kind 1 yields Unit, and the rest return
 * whatever the VpnOperatorImplKt helper returns. Any kind other than 0 to 4 falls to the last
 * branch.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopRegistrationException
import com.bytedance.topgo.base.dpop.DpopRequestException
import com.bytedance.topgo.base.vpn.VpnConnectionState
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.widget.HomeNotifyInfoLayout
import kotlin.jvm.internal.Ref

/**
 * Deferred action selected by [kind]: builds the "signing context skipped" log text,
 * applies a VPN notice to a [HomeNotifyInfoLayout], or runs a VPN operator callback.
 */
internal class DeferredAction(
    private val kind: Int,
    private val target: Any,
    private val payload: Any,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val path = target as String
            val error = payload as Exception
            // Typed DPoP exceptions report their error enum name, and any other exception reports
            // its class simple name, the same mapping that describeError uses in
            // DpopRegistrationQuery.
            val reason = when (error) {
                is DpopRegistrationException -> error.error.name
                is DpopKeyException -> error.error.name
                is DpopRequestException -> error.error.name
                else -> error::class.java.simpleName
            }
            "signing context skipped: path=$path, reason=$reason"
        }
        1 -> {
            VpnConnectionState.clear()
            val cmd = payload as VpnConnectionState.Notice
            val owner = target as HomeNotifyInfoLayout
            // The notice message is kept only while the notice is disabled; otherwise the field is
            // set to null before the view is reset.
            owner.vpnNoticeMessage = if (cmd.disabled) cmd.message else null
            owner.resetVpnEventView()
            Unit
        }
        2 -> {
            val statusRef = payload as Ref.ObjectRef<*>
            VpnOperatorImplKt.finishWidgetConnect(target as VpnOperatorImplKt, statusRef)
        }
        3 -> {
            val info = payload as VpnInfoBean
            VpnOperatorImplKt.failConnectFromWidget(target as VpnOperatorImplKt, info)
        }
        4 -> {
            val operator = payload as VpnOperatorImplKt
            VpnOperatorImplKt.onReconnectAfterVpnStoppedImpl(target as VpnManager, operator)
        }
        else -> {
            val operator = target as VpnOperatorImplKt
            VpnOperatorImplKt.onReconnectAfterVpnStopped(operator, payload as VpnInfoBean)
        }
    }
}
