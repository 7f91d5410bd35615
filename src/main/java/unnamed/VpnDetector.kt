/*
 * Whether another app's VPN is up: a VPN network that this app does not own.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Process

object VpnDetector {
    @JvmStatic
    fun isOtherVpnOpen(context: Context): Boolean {
        // Without a ConnectivityManager the answer is false, the same as when no other VPN is up.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return try {
            cm.allNetworks.any { network ->
                val caps = cm.getNetworkCapabilities(network)
                // Before Android Q the owner uid is not checked, so every VPN network counts, this
                // app's own tunnel included.
                caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || caps.ownerUid != Process.myUid())
            }
        } catch (e: SecurityException) {
            // When network state cannot be read for lack of permission, the check reports false.
            SdkUtils.logError("VpnDetector", "no access to network state", e)
            false
        }
    }
}
