/*
 * Implements COSE algorithm -36 on curve 3 with P-521 keys. The key spec restricts the key to
 * signing with SHA-512, and the public point is cut into x and y for a COSE EC2 key. sign
 * retrieves the private key by alias and signs with SHA512withECDSA, so the key must first be
 * created under that alias.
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

// COSE algorithm ES512 (-36) on curve P-521 (3)
@RequiresApi(Build.VERSION_CODES.M)
object ES512Support : ECKeySupport(-36, 3) {
    private const val TAG = "ES512Support"

    /**
     * The SHA-512 digest here pairs with the algorithm in sign; the keystore rejects any digest
     * the key was not made for.
     */
    override fun parameterSpecBuilder(alias: String) = KeyGenParameterSpec.Builder(
        alias,
        KeyProperties.PURPOSE_SIGN
    )
        .setAlgorithmParameterSpec(ECGenParameterSpec(CurveType.P521))
        .setDigests(KeyProperties.DIGEST_SHA512)

    override fun coseKey(ecPublicKey: ECPublicKey): COSEKey {
        FidoLogger.getLogger().i(TAG, "size:${ecPublicKey.encoded.size}")
        // Offsets assume a 158-byte encoding. x is bytes 26 to 91 and y is bytes 92 to 157, 66
        // bytes each, so the point fills the last 132 bytes.
        assert(ecPublicKey.encoded.size == 158)
        val x = ecPublicKey.encoded.copyOfRange(26, 92)
        val y = ecPublicKey.encoded.copyOfRange(92, 158)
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
        // The Android keystore must be loaded, with no stream, before getKey can be called.
        val ks = KeyStore.getInstance(KeyApi.KeyStoreType.Android).apply {
            load(null)
        }
        // No password is used; an alias holding no key returns null, and the cast throws.
        val privateKey = ks.getKey(alias, null) as PrivateKey

        val signature = Signature.getInstance(SignAlgorithmType.SHA512WithECDSA).apply {
            initSign(privateKey)
            update(data)
        }

        return signature.sign()
    }

}
