/*
 * Joins the non-blank DNS entries picked by LocalDnsSelector into one comma-separated string, or
 * returns null when none remain.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.net.LocalDnsSelector

object DefaultDnsParamProvider :()-> String? {
    override fun invoke(): String? {
        val applicationContext = TopGoApplication.instance.applicationContext
        val selectDnsList = LocalDnsSelector.selectDnsList(applicationContext)
        val sb = StringBuilder()
        for (dns in selectDnsList) {
            if (!dns.isBlank()) {
                sb.append(dns)
                sb.append(",")
            }
        }
        if (sb.isEmpty()) {
            return null
        }
        // Drops the trailing comma, e.g. entries "a", " ", "b" give "a,b".
        val dnsParam = sb.substring(0, sb.length - 1)
        if (!dnsParam.isBlank()) {
            return dnsParam
        }
        return null
    }
}
