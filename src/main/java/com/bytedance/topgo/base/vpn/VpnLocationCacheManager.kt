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
    private var locBeans: List<VpnLocationBean>? = null

    @Volatile
    private var networkLocBeans: List<VpnLocationBean>? = null

    /** Property forms of getVpnLocBeans()/getNetworkVpnLocBeans() for Kotlin callers. */
    @get:JvmName("vpnLocBeansProperty")
    val vpnLocBeans: List<VpnLocationBean>?
        get() = locBeans

    @get:JvmName("networkVpnLocBeansProperty")
    val networkVpnLocBeans: List<VpnLocationBean>?
        get() = networkLocBeans

    fun getVpnLocBeans(): List<VpnLocationBean>? = locBeans

    fun setVpnLocBeans(beans: List<VpnLocationBean>?) {
        locBeans = beans
    }

    fun getNetworkVpnLocBeans(): List<VpnLocationBean>? = networkLocBeans

    fun setNetworkVpnLocBeans(beans: List<VpnLocationBean>?) {
        networkLocBeans = beans
    }

    fun isHasVpnLocation(): Boolean = !locBeans.isNullOrEmpty()

    fun getVpnLocBeans(mode: VpnInfoBean.VpnMode?): List<VpnLocationBean>? =
        locBeans?.let { filterByMode(it, mode) }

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
