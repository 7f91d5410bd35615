/*
 * Address checks shared by Java callers.
 */
package unnamed

object CommonUtils {
    /** Whether the IPv4 address lies in the route "a.b.c.d/len" (a route without "/len" is a host). */
    @JvmStatic
    fun routeContains(ip: String?, route: String?): Boolean {
        if (ip == null || route == null) return false
        val address = RouteExcludeUtil.ipv4ToLong(ip) ?: return false
        val (network, prefix) = RouteExcludeUtil.parseCidr(route) ?: return false
        return RouteExcludeUtil.mask(address, prefix) == network
    }
}
