/*
 * A credential public key in COSE_Key form (RFC 9052 section 7). originalPublicKey is the Java key
 * it was made from, or null for a key read from CBOR.
 */
package com.bytedance.fido_sdk.transports.common

import java.security.PublicKey

interface COSEKey {
    val originalPublicKey: PublicKey?

    /** The canonical CBOR encoding of the COSE_Key map. */
    fun encodeToBytes(): ByteArray
}
