/*
 * Turns the server's VPN node list (/api/vpn/list) into the locations the app connects to: one
 * location per node name, in list order, led by an "Auto" location that holds every node the
 * automatic choice may use (nodes marked exclude stay out of it).
 */
package unnamed

import com.bytedance.topgo.bean.VpnLocationBean

class VpnListUtils {
    /** Trims names and gives a node without a name the name of its address. */
    fun normalizeDots(dots: List<VpnLocationBean.VpnDotBean>?) {
        dots?.forEach { dot ->
            dot.name = dot.name?.trim().takeUnless { it.isNullOrEmpty() } ?: dot.apiIp
        }
    }

    fun toLocationList(dots: List<VpnLocationBean.VpnDotBean>?): List<VpnLocationBean>? {
        if (dots.isNullOrEmpty()) return null
        normalizeDots(dots)
        val auto = VpnLocationBean().apply {
            name = "Auto"
            isAuto = true
            type = "auto"
            vpnDotBeans = dots.filter { !it.needExclude() }
        }
        val named = LinkedHashMap<String, VpnLocationBean>()
        for (dot in dots) {
            val location = named.getOrPut(dot.name) {
                VpnLocationBean().apply {
                    id = dot.id
                    name = dot.name
                    ip = dot.apiIp
                    type = dot.type
                    icon = dot.icon
                    vpnDotBeans = ArrayList()
                }
            }
            (location.vpnDotBeans as MutableList).add(dot)
        }
        return buildList {
            if (auto.vpnDotBeans.isNotEmpty()) add(auto)
            addAll(named.values)
        }
    }
}
