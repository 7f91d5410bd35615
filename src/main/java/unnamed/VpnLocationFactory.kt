/*
 * A VPN location known only by its name (a saved node name, or "Auto" for automatic choice).
 */
package unnamed

import com.bytedance.topgo.bean.VpnLocationBean

object VpnLocationFactory {
    @JvmStatic
    fun create(name: String): VpnLocationBean = VpnLocationBean().apply {
        this.name = name
        this.isAuto = "Auto".equals(name, ignoreCase = true)
    }
}
