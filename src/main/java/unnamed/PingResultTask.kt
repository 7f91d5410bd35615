/*
 * Runs on the main thread once the VPN settings page's location ping is done (kind 1): the ping is
 * no longer pending, the progress goes away and the mode buttons and node list are redrawn with
 * the new delays.
 */
package unnamed

import com.bytedance.topgo.fragment.VpnSettingFragment

class PingResultTask(
    private val fragment: VpnSettingFragment,
    private val kind: Int,
) : Runnable {
    override fun run() {
        fragment.isPingPending = false
        if (fragment.view == null) return
        fragment.hideProgressIfIdle()
        fragment.initVpnModes()
    }
}
