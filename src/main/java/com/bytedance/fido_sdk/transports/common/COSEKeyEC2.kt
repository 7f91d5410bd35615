/*
 * Converts an elliptic-curve public key between its fields and a COSE_Key CBOR map keyed by
 * integer labels: 1 is the key type (fixed at 2), 3 is alg, -1 is crv, -2 is x and -3 is y.
 * fromCBOR reads that map into a key with no originalPublicKey, toCbor builds the same map, and
 * encodeToBytes serializes it through CBOREncoder.
 */
package com.bytedance.fido_sdk.transports.common

import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.unwrapNumberMap
import java.security.PublicKey

class COSEKeyEC2 constructor(
    val alg: Int,
    val crv: Int,
    val x: ByteArray,
    val y: ByteArray,
    override val originalPublicKey: PublicKey?
) : COSEKey {
    companion object {
        fun fromCBOR(item: CBORItem): COSEKeyEC2 {
            // Only the first element of the unwrapped pair is used. A label that is missing or has
            // another CBOR type makes its cast throw.
            val args = (item as CBORKv).unwrapNumberMap()
            val map = args.first as Map<Long, CBORItem>;
            // Key type must be EC2
            if ((map[1] as CBORNum).value.toInt() != 2) throw AssertionError("Assertion failed");
            return COSEKeyEC2(
                (map[3] as CBORNum).value.toInt(),
                (map[-1] as CBORNum).value.toInt(),
                (map[-2] as CBORByteArray).value,
                (map[-3] as CBORByteArray).value,
                null
            )
        }
    }

    override fun encodeToBytes(): ByteArray {
        return CBOREncoder.encode(toCbor())
    }

    fun toCbor(): CBORKv {
        return CBORKv(
            listOf(
                Pair(CBORNum(1), CBORNum(2L)),
                Pair(CBORNum(3), CBORNum(alg.toLong())),
                Pair(CBORNum(-1), CBORNum(crv.toLong())),
                Pair(CBORNum(-2), CBORByteArray(x)),
                Pair(CBORNum(-3), CBORByteArray(y)),
            )
        )
    }

    override fun toString(): String {
        // Each coordinate is printed as lowercase hex, two digits per byte, leading zeros kept.
        return "{\"alg\":$alg,\"crv\":$crv,\"x\":\"${toHex(x)}\",\"y\":\"${
            toHex(y)
        }\"}"
    }

    private fun toHex(bytes: ByteArray): String =
        bytes.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
}
