/*
 * The origins a DPoP client may sign for, read when a request is signed: kind 6 is the origin of
 * the VPN node URL the client was made for (DpopSessionManager.createVpnClient).
 */
package unnamed

import okhttp3.HttpUrl

class ProviderLambda(private val target: Any, private val kind: Int) : () -> Set<String> {
    override fun invoke(): Set<String> = when (kind) {
        else -> setOf((target as HttpUrl).newBuilder().encodedPath("/").query(null).fragment(null).build().toString().removeSuffix("/"))
    }
}
