/*
 * Failures of the platform authenticator.
 */
package com.bytedance.fido_sdk.transports.android

import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters

/** Every key generation attempt failed; errors holds each attempt's failure in order. */
class KeyGenError(val errors: List<Throwable>) :
    Exception("key generation failed: " + errors.joinToString { "${it.javaClass.simpleName}(${it.message})" }) {
    init {
        errors.forEach { addSuppressed(it) }
    }
}

/** Credential records exist but the keystore no longer holds any of their keys. */
class KeyLossError(val credentials: List<PublicKeyCredentialSource>) :
    Exception("keys lost for ${credentials.size} stored credentials")

/** None of the requested algorithms can be made by the keystore. */
class UnsupportedAlgError(val params: List<PublicKeyCredentialParameters>) :
    Exception("unsupported algorithms: " + params.joinToString { it.alg.toString() })
