/*
 * Generates elliptic-curve key pairs inside the Android keystore and returns the public half as a
 * COSE key. Each subclass supplies its curve and digest through parameterSpecBuilder and converts
 * the public key through coseKey. createCOSEKeyPair adds authentication, unlock and attestation
 * options to that builder, initializes the generator and generates the pair. The private key stays
 * in the keystore under the alias that sign later uses.
 */
package com.bytedance.fido_sdk.transports.android

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import com.bytedance.fido_sdk.transports.common.COSEKey
import unnamed.Api30Compat
import unnamed.KeyGenCompat
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.interfaces.ECPublicKey

@RequiresApi(Build.VERSION_CODES.M)
sealed class ECKeySupport(
    alg: Int,
    val crv: Int,
) : KeySupport(alg) {

    abstract fun parameterSpecBuilder(alias: String): KeyGenParameterSpec.Builder

    abstract fun coseKey(ecPublicKey: ECPublicKey): COSEKey

    /**
     * @param requireUnlockedDevice Android 9.0 and newer
     * @param attestationChallenge Android N (24, 7.0) and newer
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class
    )
    override fun createCOSEKeyPair(
        alias: String,
        requireUnlockedDevice: Boolean,
        attestationChallenge: ByteArray?,
        requireAuthentication: Boolean,
    ): COSEKey {
        // Naming the keystore provider keeps the generated private key in the Android keystore
        // rather than in process memory.
        val kpGenerator =
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KeyApi.KeyStoreType.Android)
        parameterSpecBuilder(alias).apply {
            // Once set, the key is usable only after user authentication. Below API 30 each
            // authentication opens a 5-second window, while API 30 and up leave the setting to
            // Api30Compat.
            if (requireAuthentication) {
                setUserAuthenticationRequired(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Api30Compat.setUserAuthenticationParameters(this)
                } else {
                    @Suppress("DEPRECATION")
                    setUserAuthenticationValidityDurationSeconds(5)
                }
            }
            // Below API 28, requireUnlockedDevice has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                KeyGenCompat.setUnlockedDeviceRequired(this, requireUnlockedDevice)
            }
            if (attestationChallenge != null) {
                setAttestationChallenge(attestationChallenge)
            }
        }.build().also {
            // The spec must be built and handed to the generator before generateKeyPair runs, or
            // the alias and options would not apply.
            kpGenerator.initialize(it)
        }

        return coseKey(kpGenerator.generateKeyPair().public as ECPublicKey)
    }

    object CurveType {
        const val P256 = "secp256r1"
        const val P384 = "secp384r1"
        const val P521 = "secp521r1"
    }

    object SignAlgorithmType {
        const val SHA256WithECDSA = "SHA256withECDSA"
        const val SHA384WithECDSA = "SHA384withECDSA"
        const val SHA512WithECDSA = "SHA512withECDSA"
    }
}
