package com.bytedance.fido_sdk

import com.bytedance.cbor.CBORArray
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORDecodeException
import com.bytedance.cbor.CBORDecoder
import com.bytedance.cbor.CBOREncoder
import com.bytedance.cbor.CBORFalse
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.CBORTrue
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import com.bytedance.fido_sdk.transports.usb.CTAPCmd
import com.bytedance.fido_sdk.transports.usb.CTAPContPacket
import com.bytedance.fido_sdk.transports.usb.CTAPInitPacket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The wire rules the CTAP2 transport rests on: CBOR, COSE keys and CTAPHID framing. */
class CtapEncodingTest {
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    private fun hexOf(b: ByteArray) = b.joinToString("") { "%02x".format(it) }

    @Test
    fun cborItemsEncodeAsRfc8949AppendixAAndDecodeBack() {
        val vectors = listOf<Pair<CBORItem, String>>(
            CBORNum(0) to "00", CBORNum(23) to "17", CBORNum(24) to "1818", CBORNum(1000) to "1903e8",
            CBORNum(1000000) to "1a000f4240", CBORNum(1000000000000L) to "1b000000e8d4a51000",
            CBORNum(Long.MAX_VALUE) to "1b7fffffffffffffff", CBORNum(-1) to "20", CBORNum(-1000) to "3903e7",
            CBORNum(Long.MIN_VALUE) to "3b7fffffffffffffff",
            CBORByteArray(hex("01020304")) to "4401020304", CBORString("IETF") to "6449455446",
            CBORString("\u00fc") to "62c3bc", CBORTrue to "f5", CBORFalse to "f4",
            CBORArray(listOf(CBORNum(1), CBORArray(listOf(CBORNum(2), CBORNum(3))))) to "8201820203",
            CBORKv(listOf(CBORString("a") to CBORNum(1), CBORString("b") to CBORArray(listOf(CBORNum(2), CBORNum(3))))) to "a26161016162820203",
        )
        for ((item, expected) in vectors) {
            assertEquals(item.getStr(), expected, hexOf(CBOREncoder.encode(item)))
            assertEquals(expected, item, CBORDecoder.decode(hex(expected)))
        }
    }

    @Test
    fun mapKeysFollowCtap2CanonicalOrderAndNullMembersAreLeftOut() {
        val map = CBORKv(listOf(
            CBORString("aa") to CBORNum(5), CBORNum(-1) to CBORNum(3), null,
            CBORString("b") to CBORNum(4), CBORNum(100) to CBORNum(2), CBORNum(10) to CBORNum(1),
        ))
        // unsigned before negative before text; shorter encodings first, then bytewise
        assertEquals("a50a0118640220036162046261610" + "5", hexOf(CBOREncoder.encode(map)))
    }

    @Test
    fun truncatedOrTrailingBytesAreRejected() {
        assertThrows(CBORDecodeException::class.java) { CBORDecoder.decode(hex("5a000000ff00")) }
        assertThrows(CBORDecodeException::class.java) { CBORDecoder.decode(hex("830102")) }
        assertThrows(CBORDecodeException::class.java) { CBORDecoder.decode(hex("0000")) }
    }

    @Test
    fun coseEc2KeyIsTheCanonicalMapAndReadsBack() {
        val x = ByteArray(32) { 1 }
        val y = ByteArray(32) { 2 }
        val bytes = COSEKeyEC2(-7, 1, x, y, null).encodeToBytes()
        assertEquals("a5010203262001215820" + hexOf(x) + "225820" + hexOf(y), hexOf(bytes))
        val back = COSEKeyEC2.fromCBOR(CBORDecoder.decode(bytes))
        assertEquals(-7, back.alg)
        assertArrayEquals(y, back.y)
        // a key of another type (kty 3, RSA) is refused
        assertThrows(AssertionError::class.java) {
            COSEKeyEC2.fromCBOR(CBORDecoder.decode(hex("a5010303262001215820" + hexOf(x) + "225820" + hexOf(y))))
        }
    }

    @OptIn(UnstableFidoApi::class)
    @Test
    fun ctaphidMessageSplitsIntoPacketsAndReassembles() {
        val payload = ByteArray(200) { it.toByte() }
        val cmd = CTAPCmd(0x11223344, 0x10, payload)
        val init = CTAPInitPacket.parse(cmd.initPacket(payload.size).toBytes())!!
        val conts = cmd.contPackets(64).map { CTAPContPacket.parse(it.toBytes())!! }
        assertEquals("0x90 on the wire", 0x90.toByte(), init.cmd)
        assertEquals(listOf(0, 1, 2), conts.map { it.seq })
        assertEquals(3, init.seqCount())
        val back = CTAPCmd.from(init, conts)
        assertEquals(0x11223344, back.channel)
        assertArrayEquals(payload, back.data)
    }
}
