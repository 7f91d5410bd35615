/*
 * Supplies the device's bound key snapshot to the recovery freshness check (CertValidityChecker):
 * the key the device is registered with, or null.
 */
package unnamed

class CertificateSupplier : () -> DpopKeySnapshot? {
    override fun invoke(): DpopKeySnapshot? = DpopRegistration.getBoundKey()
}
