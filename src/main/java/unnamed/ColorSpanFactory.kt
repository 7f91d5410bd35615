/*
 * The PKCS#12 reader of the employee Wi-Fi certificate connect (R8 kept this helper under this
 * name; its other roles were joined into HashUtils).
 */
package unnamed

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.PrivateKey

object ColorSpanFactory {
    /**
     * The first key entry of a Base64 PKCS#12 blob opened with [password]: its private key and
     * certificate. Throws when the blob does not parse or holds no key.
     */
    @JvmStatic
    fun parsePkcs12(base64: String, password: String): KeyPair {
        val store = KeyStore.getInstance("PKCS12")
        store.load(ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)), password.toCharArray())
        for (alias in store.aliases().toList()) {
            if (!store.isKeyEntry(alias)) continue
            val key = store.getKey(alias, password.toCharArray()) as PrivateKey
            return KeyPair(key, store.getCertificate(alias))
        }
        throw IllegalArgumentException("no key entry in the PKCS#12")
    }
}
