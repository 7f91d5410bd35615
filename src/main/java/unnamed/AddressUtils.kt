/*
 * Host-route prefix length of a numeric address literal: 32 for IPv4, 128 for IPv6, 0 for
 * anything else (a host name, an empty or malformed text). Nothing is looked up.
 */
package unnamed

object AddressUtils {
    private val ipv4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    @JvmStatic
    fun prefixLength(address: String): Int = when {
        ipv4.matches(address) -> 32
        isIpv6(address) -> 128
        else -> 0
    }

    @JvmStatic
    fun isIpv6(address: String?): Boolean {
        if (address.isNullOrEmpty() || !address.contains(':')) return false
        val text = address.removePrefix("[").removeSuffix("]").substringBefore('%')
        if (!text.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' || it == ':' || it == '.' }) return false
        return runCatching { java.net.InetAddress.getByName(text) is java.net.Inet6Address }.getOrDefault(false)
    }
}
