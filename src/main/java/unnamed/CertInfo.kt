/*
 * The attribute values of a certificate's subject name, looked up by attribute OID.
 */
package unnamed

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x500.style.IETFUtils

class CertInfo(private val name: X500Name) {
    /** Every value of [oid] in the name, in order; null when it has none. */
    fun getAttribute(oid: ASN1ObjectIdentifier): List<String>? =
        name.getRDNs(oid).map { IETFUtils.valueToString(it.first.value) }.takeIf { it.isNotEmpty() }
}
