/*
 * Base for keystore-backed signing algorithms, each identified by its COSE algorithm number alg.
 * An implementation first creates a key pair under an alias and returns the public key as COSE,
 * then signs data with the private key found by that same alias. The companion map lets callers
 * pick an implementation by alg.
 */
package com.bytedance.fido_sdk.transports.android

import android.os.Build
import androidx.annotation.RequiresApi
import com.bytedance.fido_sdk.transports.common.COSEKey
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

@RequiresApi(Build.VERSION_CODES.M)
sealed class KeySupport(val alg: Int) {
    companion object {
        /**
         * Keyed by alg: -7, -35 and -36 select the ES256, ES384 and ES512 objects, and any other
         * id gives null.
         */
        val keySupports: Map<Int, KeySupport> =
            mapOf(ES256Support.alg to ES256Support, ES384Support.alg to ES384Support, ES512Support.alg to ES512Support)
    }

    /**
     * @param requireUnlockedDevice Android 9.0 and newer
     * @param attestationChallenge Android N (24, 7.0) and newer
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class
    )
    /**
     * These defaults also apply when calling an override. Unless told otherwise, keys need user
     * authentication, do not need an unlocked device and carry no attestation challenge.
     */
    abstract fun createCOSEKeyPair(
        keyLabel: String,
        requireUnlockedDevice: Boolean = false,
        attestationChallenge: ByteArray? = null,
        requireAuthentication: Boolean = true
    ): COSEKey

    @Throws(
        IOException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    abstract fun sign(
        alias: String,
        data: ByteArray
    ): ByteArray

}
