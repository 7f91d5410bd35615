/*
 * Told when the device's default network comes (with its type) or goes.
 */
package unnamed

import com.bytedance.topgo.utils.NetworkUtils

interface NetworkStatusListener {
    fun onConnected(type: NetworkUtils.NetworkType?)

    fun onDisconnected()
}
