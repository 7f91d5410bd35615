/*
 * Waits the given number of seconds, then asks the home fragment's VPN router to re-check the
 * connection status; refresh suspends, so it needs a coroutine.
 */
package unnamed

import com.bytedance.topgo.fragment.HomeFragment
import kotlinx.coroutines.delay

class VpnStatusRefresher(
    private val remainingSeconds: Long,
    private val fragment: HomeFragment
) {
    suspend fun refresh() {
        // Clamped so the conversion to milliseconds cannot overflow
        val safeSeconds = if (remainingSeconds > 9223372036854775L) {
            9223372036854775L
        } else {
            remainingSeconds
        }
        // At the clamp value, 9223372036854775 × 1000 = 9223372036854775000, which still fits
        // below Long.MAX_VALUE.
        val delayMs = safeSeconds * 1000
        delay(delayMs)
        fragment.vpnRouter.refreshVpnConnectionStatus()
    }
}
