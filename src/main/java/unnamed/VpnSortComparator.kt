/*
 * Orders VPN locations by ping result (kind 8, the settings page's "sort by delay"): "Auto" first,
 * then reachable locations by their first node's delay, then locations not tested, then those that
 * failed; the sort is stable, so equal entries keep the server's order.
 */
package unnamed

import com.bytedance.topgo.bean.VpnLocationBean

class VpnSortComparator(private val kind: Int) : Comparator<VpnLocationBean?> {
    override fun compare(a: VpnLocationBean?, b: VpnLocationBean?): Int = key(a).compareTo(key(b))

    private fun key(bean: VpnLocationBean?): Long {
        if (bean == null) return Long.MAX_VALUE
        if (bean.isAuto()) return Long.MIN_VALUE
        val dot = bean.vpnDotBeans?.firstOrNull() ?: return Long.MAX_VALUE
        return when {
            !dot.hastest -> Long.MAX_VALUE - 1
            dot.testOk -> dot.delay
            else -> Long.MAX_VALUE
        }
    }
}
