/*
 * Picks an IP parameter: the primary source's value unless it is blank, else the secondary's
 * value, else null when both are blank.
 */
package unnamed

import com.bytedance.topgo.utils.NetworkUtils

object DefaultIpParamProvider : () -> String? {
    override fun invoke(): String? {
        val internalIp = NetworkUtils.getInternalIpAddress()
        val defaultIp = if (internalIp.isBlank()) null else internalIp
        if (defaultIp != null) {
            return defaultIp
        }
        val fallbackIp = NetworkUtils.getFallbackIpAddress()
        if (fallbackIp.isBlank()) {
            return null
        }
        return fallbackIp
    }
}
