/*
 * R8 merged several small helpers under this name; getNetCardList (the device report's list of
 * network interfaces) is the one written here. Other users add their members to this object.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface

object ByteUtils {
    private val VIRTUAL_PREFIXES = listOf("tun", "ppp", "wg", "ipsec", "dummy", "lo")

    /** The device's network interfaces (loopback included), with their addresses and DNS servers. */
    @JvmStatic
    fun getNetCardList(context: Context): List<NetCardInfo> {
        val dnsByInterface = HashMap<String, List<String>>()
        try {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            for (network in connectivity.allNetworks) {
                val link = connectivity.getLinkProperties(network) ?: continue
                val name = link.interfaceName ?: continue
                dnsByInterface[name] = link.dnsServers.mapNotNull { it.hostAddress }
            }
        } catch (e: Exception) {
            SdkUtils.logError("DeviceUtils", "failed to read the networks' DNS servers", e)
        }
        val cards = ArrayList<NetCardInfo>()
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return cards
            for (nic in interfaces.toList()) {
                val addresses = nic.inetAddresses.toList()
                val mac = try {
                    nic.hardwareAddress?.takeIf { it.isNotEmpty() }?.joinToString(":") { "%02x".format(it) }
                } catch (e: Exception) {
                    null
                }
                cards.add(
                    NetCardInfo(
                        displayName = nic.displayName ?: nic.name,
                        mac = mac,
                        isUp = nic.isUp,
                        ipV4 = addresses.firstOrNull { it is Inet4Address }?.hostAddress,
                        ipV6List = addresses.filterIsInstance<Inet6Address>().mapNotNull { it.hostAddress?.substringBefore('%') },
                        dnsList = dnsByInterface[nic.name],
                        isVirtual = nic.isVirtual || VIRTUAL_PREFIXES.any { nic.name.startsWith(it) },
                    )
                )
            }
        } catch (e: Exception) {
            SdkUtils.logError("DeviceUtils", "failed to list the network interfaces", e)
        }
        return cards
    }

    /** The SSID in double quotes, as WifiConfiguration keeps it; "" stays "", a quoted one is kept. */
    @JvmStatic
    fun convertToQuotedString(ssid: String?): String {
        if (ssid.isNullOrEmpty()) return ""
        if (ssid.length > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) return ssid
        return "\"" + ssid + "\""
    }

    /**
     * The name the employee Wi-Fi certificate is installed under (KeyChain's "name"), one per
     * company: the activation code it was issued for.
     */
    @JvmStatic
    fun toCertName(activateCode: String): String = "Wi-Fi $activateCode"
}
