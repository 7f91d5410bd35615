/*
 * Small no-argument callbacks of the DPoP code: kind 1 reads when the registration was last
 * confirmed (null when never); kind 25 gives the origins the ZTNA control-plane
 * client may sign for (the activated company host and its backup host); kind 26 gives the shared
 * device-key repository (DpopRegistration's); kind 16 gives the name of the ZTNA node the user
 * selected ("Auto" when none).
 */
package unnamed

import com.bytedance.topgo.network.TopGoHost
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class DefaultSizeLambda(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> AppConfig.getString("dpop_registration_checked_at", "").orEmpty().toLongOrNull()
        25 -> listOf(TopGoHost.getMainHost(), TopGoHost.getBackupHost())
            .mapNotNull { host -> host?.toHttpUrlOrNull() }
            .map { url -> url.newBuilder().encodedPath("/").query(null).fragment(null).build().toString().removeSuffix("/") }
            .toSet()
        16 -> com.bytedance.topgo.base.vpn.ztna.ZtnaUserPreference().selectedNode.nodeName
        else -> DpopRegistration.getKeyStore()
    }
}
