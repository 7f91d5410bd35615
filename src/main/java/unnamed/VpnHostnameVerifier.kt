/*
 * Hostname check of the VPN node client: nodes are reached by IP address, so their certificate is
 * checked against the company's VPN domain instead of the address connected to.
 */
package unnamed

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession
import okhttp3.internal.tls.OkHostnameVerifier

class VpnHostnameVerifier(private val vpnDomain: String?) : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean =
        OkHostnameVerifier.verify(hostname, session) ||
            (!vpnDomain.isNullOrEmpty() && OkHostnameVerifier.verify(vpnDomain, session))
}
