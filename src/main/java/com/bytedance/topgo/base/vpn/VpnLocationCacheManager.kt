/*
 * The VPN locations (node groups) the app knows: the list in use for connecting and the list last
 * fetched from the server. getVpnLocBeans(mode) narrows a list to the locations that support a
 * WireGuard mode; the "Auto" location then keeps only the nodes that support it.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean

object VpnLocationCacheManager {
    @Volatile
    private var vpnLocBeans: List<VpnLocationBean>? = null

    @Volatile
    private var networkVpnLocBeans: List<VpnLocationBean>? = null

    fun getVpnLocBeans(): List<VpnLocationBean>? = vpnLocBeans

    fun setVpnLocBeans(beans: List<VpnLocationBean>?) {
        vpnLocBeans = beans
    }

    fun getNetworkVpnLocBeans(): List<VpnLocationBean>? = networkVpnLocBeans

    fun setNetworkVpnLocBeans(beans: List<VpnLocationBean>?) {
        networkVpnLocBeans = beans
    }

    fun isHasVpnLocation(): Boolean = !vpnLocBeans.isNullOrEmpty()

    fun getVpnLocBeans(mode: VpnInfoBean.VpnMode?): List<VpnLocationBean>? =
        vpnLocBeans?.let { filterByMode(it, mode) }

    /** The locations a settings screen lists for a mode. */
    fun getShowVpnLocBeans(mode: VpnInfoBean.VpnMode?): List<VpnLocationBean>? = getVpnLocBeans(mode)

    internal fun filterByMode(beans: List<VpnLocationBean>, mode: VpnInfoBean.VpnMode?): List<VpnLocationBean> {
        fun supports(dot: VpnLocationBean.VpnDotBean): Boolean = when (mode) {
            VpnInfoBean.VpnMode.FULL -> dot.supportFull()
            VpnInfoBean.VpnMode.SPLIT -> dot.supportSplit()
            else -> true
        }
        return beans.mapNotNull { location ->
            val dots = location.vpnDotBeans.orEmpty()
            if (location.isAuto()) {
                val kept = dots.filter(::supports)
                if (kept.isEmpty()) null else if (kept.size == dots.size) location else copyWithDots(location, kept)
            } else {
                location.takeIf { dots.isNotEmpty() && supports(dots[0]) }
            }
        }
    }

    private fun copyWithDots(location: VpnLocationBean, dots: List<VpnLocationBean.VpnDotBean>) = VpnLocationBean().also {
        it.id = location.id
        it.name = location.name
        it.ip = location.ip
        it.type = location.type
        it.icon = location.icon
        it.isAuto = location.isAuto
        it.currentDotBean = location.currentDotBean
        it.vpnDotBeans = dots
    }
}
