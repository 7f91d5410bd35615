/*
 * WebAuthn entities passed between the app, the platform authenticator and CTAP2 devices: the
 * relying party, the user account, a credential descriptor and a requested key algorithm. Their
 * CBOR forms are in transports/common/CborUtils.kt.
 */
package com.bytedance.fido_sdk.base.data

import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.unwrapStringMap

/** id is the relying party's domain, whose SHA-256 is the rpIdHash in authenticator data. */
class PublicKeyCredentialRpEntity(val id: String, val name: String)

/** id is the user handle, opaque bytes the relying party gives the account. */
class PublicKeyCredentialUserEntity(
    val id: ByteArray,
    val name: String? = null,
    val displayName: String? = null,
)

/** Names one credential by its id; transports are hints such as "usb" or "internal". */
class PublicKeyCredentialDescriptor(
    val type: String = PublicKeyCredentialParameters.TYPE_PUBLIC_KEY,
    val id: ByteArray,
    val transports: List<String>? = null,
)

/** A credential type and COSE algorithm number the relying party accepts, e.g. -7 for ES256. */
class PublicKeyCredentialParameters(val type: String, val alg: Int) {
    companion object {
        const val TYPE_PUBLIC_KEY = "public-key"

        fun publicKey(alg: Int) = PublicKeyCredentialParameters(TYPE_PUBLIC_KEY, alg)

        /** Reads {"type": ..., "alg": ...}, as getInfo lists algorithms. */
        fun fromCBOR(item: CBORItem): PublicKeyCredentialParameters {
            val map = (item as CBORKv).unwrapStringMap().first
            return PublicKeyCredentialParameters(
                (map["type"] as CBORString).value,
                (map["alg"] as CBORNum).value.toInt()
            )
        }
    }
}
