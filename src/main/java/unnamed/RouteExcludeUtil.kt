/*
 * IPv4 route arithmetic: the routes that cover what a route list covers minus the excluded
 * routes, as the smallest set of CIDR blocks. Used so a VPN split route that would capture the
 * node's own API address leaves that address out.
 */
package unnamed

object RouteExcludeUtil {
    /** Example: ["10.0.0.0/8"] minus ["10.1.2.3/32"] covers all of 10/8 except 10.1.2.3. */
    @JvmStatic
    fun excludeRoutes(routes: List<String>, excludes: List<String>): List<String> {
        var blocks = routes.mapNotNull { parseCidr(it) }
        for (exclude in excludes.mapNotNull { parseCidr(it) }) {
            blocks = blocks.flatMap { subtract(it, exclude) }
        }
        return blocks.map { (network, prefix) -> "${longToIpv4(network)}/$prefix" }
    }

    private fun subtract(block: Pair<Long, Int>, exclude: Pair<Long, Int>): List<Pair<Long, Int>> {
        val (network, prefix) = block
        val (exNetwork, exPrefix) = exclude
        // Disjoint, or the excluded block covers this one.
        if (exPrefix <= prefix) return if (mask(network, exPrefix) == exNetwork) emptyList() else listOf(block)
        if (mask(exNetwork, prefix) != network) return listOf(block)
        // Split in two halves and keep the half the exclusion is not in whole, recursively.
        val half = 1L shl (31 - prefix)
        val low = network to prefix + 1
        val high = (network + half) to prefix + 1
        return if (exNetwork and half == 0L) subtract(low, exclude) + high else listOf(low) + subtract(high, exclude)
    }

    internal fun mask(address: Long, prefix: Int): Long =
        if (prefix == 0) 0L else address and ((0xFFFFFFFFL shl (32 - prefix)) and 0xFFFFFFFFL)

    internal fun parseCidr(route: String): Pair<Long, Int>? {
        val text = route.trim()
        val address = ipv4ToLong(text.substringBefore('/')) ?: return null
        val prefix = if (text.contains('/')) text.substringAfter('/').toIntOrNull() ?: return null else 32
        if (prefix !in 0..32) return null
        return mask(address, prefix) to prefix
    }

    internal fun ipv4ToLong(ip: String): Long? {
        val parts = ip.trim().split('.')
        if (parts.size != 4) return null
        var value = 0L
        for (part in parts) {
            val octet = part.toIntOrNull() ?: return null
            if (octet !in 0..255) return null
            value = (value shl 8) or octet.toLong()
        }
        return value
    }

    private fun longToIpv4(value: Long): String =
        listOf(24, 16, 8, 0).joinToString(".") { ((value shr it) and 0xFF).toString() }
}
