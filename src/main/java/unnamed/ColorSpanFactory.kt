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

    /**
     * A DPoP key record from its stored bytes (CrashRecordHolder.saveDpopKey's layout: format
     * version, namespace, alias, keyId, state, backend ("" for none), metadata); other bytes throw.
     */
    @JvmStatic
    fun parseRecord(data: ByteArray): DpopKeyRecord =
        java.io.DataInputStream(ByteArrayInputStream(data)).use {
            require(it.readInt() == StoredProfile.FORMAT_VERSION)
            val ref = StoredProfile(it.readUTF(), it.readUTF())
            val keyId = it.readUTF()
            val state = com.bytedance.topgo.base.dpop.DpopKeyState.valueOf(it.readUTF())
            val backend = it.readUTF().takeIf { name -> name.isNotEmpty() }
                ?.let { name -> com.bytedance.topgo.base.dpop.DpopKeyBackend.valueOf(name) }
            DpopKeyRecord(ref, keyId, state, backend, it.readUTF())
        }
}
