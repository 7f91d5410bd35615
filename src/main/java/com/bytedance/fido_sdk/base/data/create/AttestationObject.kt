/*
 * The WebAuthn attestation object: a CBOR map {"fmt": format, "attStmt": statement, "authData":
 * authenticator data bytes}. attStmt members are CBOR items keyed by text.
 */
package com.bytedance.fido_sdk.base.data.create

import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORString
import com.bytedance.fido_sdk.base.data.AuthenticatorData

class AttestationObject(
    val fmt: String,
    val authDat: AuthenticatorData,
    val attStmt: List<Pair<CBORString, Any>>,
) {
    fun toCBOR(): CBORKv = CBORKv(
        listOf(
            CBORString("fmt") to CBORString(fmt),
            CBORString("attStmt") to CBORKv(attStmt.map { (k, v) -> k to v as CBORItem }),
            CBORString("authData") to CBORByteArray(authDat.toBytes()),
        )
    )

    fun toBytes(): ByteArray = CBOREncoder.encode(toCBOR())
}
