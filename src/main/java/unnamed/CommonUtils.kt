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

    /**
     * The client-marked anonymous identity a Wi-Fi connection sends when the company's Wi-Fi
     * setting asks for it (enable_client_marked_auth): "anonymous@" and this install's device id
     * as lowercase MD5, so the RADIUS server can tell the device without its real id.
     */
    @JvmStatic
    fun getClientMark(context: android.content.Context): String =
        "anonymous@" + HashUtils.getStringMd5(DeviceUtils.getDeviceId(context))
}
