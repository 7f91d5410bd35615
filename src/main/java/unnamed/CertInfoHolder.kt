/*
 * The employee Wi-Fi certificate's details from the certificate store (CertPreferenceStore):
 * serial number and validity; ServiceFactory 4 makes it.
 */
package unnamed

class CertInfoHolder {
    private val store = CertPreferenceStore()

    val serialNumber: String?
        get() = store.preferences.getString(store.serialNumberKey, null)

    val notBefore: Long
        get() = store.preferences.getLong(store.notBeforeKey, 0L)

    val notAfter: Long
        get() = store.preferences.getLong(store.notAfterKey, 0L)
}
