/*
 * Reads the Android keystore: it lists every alias with its key details, checks whether an alias
 * exists, and maps requested COSE algorithm ids to the KeySupport objects able to create and sign
 * with such keys. Each call opens and loads the keystore again, so no state is kept between calls.
 */
package com.bytedance.fido_sdk.transports.android

import android.os.Build
import android.security.keystore.KeyInfo
import androidx.annotation.RequiresApi
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import java.io.IOException
import java.security.KeyFactory
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.Collections

object KeyApi {

    const val TAG = "KeyApi"

    /**
     * Provider and keystore name used for keystore lookups and key generation in this package.
     */
    object KeyStoreType {
        const val Android = "AndroidKeyStore"
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    fun getAllKeyInfo(): Map<String, KeyInfo?> {
        val keyStore = KeyStore.getInstance(KeyStoreType.Android).apply { load(null) }
        // Every alias appears in the map. One whose key or KeyInfo cannot be read maps to null
        // after the error is logged, so one bad entry does not fail the whole call.
        return Collections.list(keyStore.aliases()).associateWith {
            runCatching {
                val key = keyStore.getKey(it, null)
                KeyFactory.getInstance(key.algorithm, KeyStoreType.Android)
                    .getKeySpec(key, KeyInfo::class.java) as KeyInfo
            }.onFailure { e -> FidoLogger.getLogger().e(TAG, "getKeyInfo error!", e) }.getOrNull()
        }
    }

    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    fun hasKey(alias: String): Boolean {
        return KeyStore.getInstance(KeyStoreType.Android).apply { load(null) }
            .containsAlias(alias)
    }

    /**
     * Attestation statement format names.
     */
    object AttestationFormatType {
        const val Packed = "packed"
        const val AndroidKey = "android-key"
        const val None = "none"
    }

    /**
     * Keeps the order of supportAlgList and skips ids with no implementation. For example, ids -7,
     * then one not in the map, then -35 give ES256Support then ES384Support. Repeated ids give
     * repeated entries, and an empty list gives an empty result.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun queryKeySupport(supportAlgList: List<PublicKeyCredentialParameters>): List<KeySupport> {
        val keySupports = ArrayList<KeySupport>()
        supportAlgList.forEach { param ->
            KeySupport.keySupports[param.alg]?.let {
                keySupports.add(it)
            }
        }
        return keySupports
    }

}
