/*
 * Implements COSE algorithm -7 on curve 1 with P-256 keys. The key spec limits the key to signing
 * with SHA-256, and the public point is cut into x and y for a COSE EC2 key. sign looks the
 * private key up by alias and signs with SHA256withECDSA, so a key must have been created under
 * that alias first.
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

// COSE algorithm ES256 (-7) on curve P-256 (1)
@RequiresApi(Build.VERSION_CODES.M)
object ES256Support : ECKeySupport(-7, 1) {
    private const val TAG = "ES256Support"

    /**
     * The digest set here must match the one sign uses, because the keystore rejects digests a key
     * was not created for.
     */
    override fun parameterSpecBuilder(alias: String) = KeyGenParameterSpec.Builder(
        alias,
        KeyProperties.PURPOSE_SIGN
    )
        .setAlgorithmParameterSpec(ECGenParameterSpec(CurveType.P256))
        .setDigests(KeyProperties.DIGEST_SHA256)

    override fun coseKey(ecPublicKey: ECPublicKey): COSEKey {
        FidoLogger.getLogger().i(TAG, "size:${ecPublicKey.encoded.size}")
        // The coordinates are fixed offsets into a 91-byte encoding. x is bytes 27 to 58 and y is
        // bytes 59 to 90, 32 bytes each, so the point fills the last 64 bytes.
        assert(ecPublicKey.encoded.size == 91)
        val x = ecPublicKey.encoded.copyOfRange(27, 59)
        val y = ecPublicKey.encoded.copyOfRange(59, 91)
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
        // The keystore has to be loaded, with no stream, before any key can be read.
        val ks = KeyStore.getInstance(KeyApi.KeyStoreType.Android).apply {
            load(null)
        }
        // No password is used; an alias with no key gives null, and the cast then throws.
        val privateKey = ks.getKey(alias, null) as PrivateKey

        val signature = Signature.getInstance(SignAlgorithmType.SHA256WithECDSA).apply {
            initSign(privateKey)
            update(data)
        }

        return signature.sign()
    }
}
