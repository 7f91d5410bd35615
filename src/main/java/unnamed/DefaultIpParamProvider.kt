/*
 * Picks an IP parameter: the primary source's value unless it is blank, else the secondary's
 * value, else null when both are blank.
 */
package unnamed

import com.bytedance.topgo.utils.NetworkUtils

object DefaultIpParamProvider : () -> String? {
    override fun invoke(): String? {
        val ipParamKey = NetworkUtils.getInternalIpAddress()
        val defaultIp = if (ipParamKey.isBlank()) null else ipParamKey
        if (defaultIp != null) {
            return defaultIp
        }
        val defaultIp2 = NetworkUtils.getFallbackIpAddress()
        if (defaultIp2.isBlank()) {
            return null
        }
        return defaultIp2
    }
}
