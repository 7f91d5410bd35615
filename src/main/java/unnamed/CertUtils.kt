/*
 * The subject attributes a trusted CA name is matched against: its common name first, then its
 * organisation.
 */
package unnamed

import org.bouncycastle.asn1.x500.style.BCStyle

object CertUtils {
    @JvmField
    val PRIMARY_ATTR = BCStyle.CN

    @JvmField
    val SECONDARY_ATTR = BCStyle.O
}
