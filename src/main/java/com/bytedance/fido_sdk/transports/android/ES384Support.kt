/*
 * Implements COSE algorithm -35 on curve 2 with P-384 keys. The key spec allows only signing with
 * SHA-384, and the public point is split into x and y for a COSE EC2 key. sign finds the private
 * key by alias and signs with SHA384withECDSA, so the alias must already hold a key made here.
 */
package com.bytedance.fido_sdk.transports.android

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.transports.common.COSEKey
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec

// COSE algorithm ES384 (-35) on curve P-384 (2)
@RequiresApi(Build.VERSION_CODES.M)
object ES384Support : ECKeySupport(-35, 2) {
    private const val TAG = "ES384Support"

    /**
     * sign uses SHA-384 as well; the keystore refuses a digest that was not declared when the key
     * was created.
     */
    override fun parameterSpecBuilder(alias: String) = KeyGenParameterSpec.Builder(
        alias,
        KeyProperties.PURPOSE_SIGN
    )
        .setAlgorithmParameterSpec(ECGenParameterSpec(CurveType.P384))
        .setDigests(KeyProperties.DIGEST_SHA384)

    override fun coseKey(ecPublicKey: ECPublicKey): COSEKey {
        FidoLogger.getLogger().i(TAG, "size:${ecPublicKey.encoded.size}")
        // Offsets assume a 120-byte encoding. x is bytes 24 to 71 and y is bytes 72 to 119, 48
        // bytes each, so the point is the final 96 bytes.
        assert(ecPublicKey.encoded.size == 120)
        val x = ecPublicKey.encoded.copyOfRange(24, 72)
        val y = ecPublicKey.encoded.copyOfRange(72, 120)
        return COSEKeyEC2(alg, crv, x, y, ecPublicKey)
    }

    @Throws(
        IOException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    override fun sign(
        alias: String,
        data: ByteArray,
    ): ByteArray {
        // Loading with null is required before aliases or keys can be read from the Android
        // keystore.
        val ks = KeyStore.getInstance(KeyApi.KeyStoreType.Android).apply {
            load(null)
        }
        // Keys are stored without a password; a missing alias yields null, which fails the cast
        // with an exception.
        val privateKey = ks.getKey(alias, null) as PrivateKey

        val signature = Signature.getInstance(SignAlgorithmType.SHA384WithECDSA).apply {
            initSign(privateKey)
            update(data)
        }

        return signature.sign()
    }
}
