/*
 * Checks that an EC2 COSE key encodes to a fixed CBOR byte string and decodes back, that a key of
 * another type is refused, and that a CTAPHID command splits into an init packet and numbered
 * continuation packets that rebuild the same channel and data.
 */
package com.bytedance.fido_sdk

import com.bytedance.cbor.CBORDecoder
import com.bytedance.fido_sdk.transports.common.COSEKeyEC2
import com.bytedance.fido_sdk.transports.usb.CTAPCmd
import com.bytedance.fido_sdk.transports.usb.CTAPContPacket
import com.bytedance.fido_sdk.transports.usb.CTAPInitPacket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The wire rules the CTAP2 transport rests on: COSE keys and CTAPHID framing. */
class CtapEncodingTest {
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    private fun hexOf(b: ByteArray) = b.joinToString("") { "%02x".format(it) }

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
            // This is the same map with only the key-type byte changed, so the failure comes from
            // the type check alone.
            COSEKeyEC2.fromCBOR(CBORDecoder.decode(hex("a5010303262001215820" + hexOf(x) + "225820" + hexOf(y))))
        }
    }

    @OptIn(UnstableFidoApi::class)
    @Test
    fun ctaphidMessageSplitsIntoPacketsAndReassembles() {
        // With 64-byte reports, an init packet carries 57 payload bytes and each continuation
        // carries 59, so 200 bytes leave 143 for three continuations, seq 0 to 2.
        val payload = ByteArray(200) { it.toByte() }
        val cmd = CTAPCmd(0x11223344, 0x10, payload)
        val init = CTAPInitPacket.parse(cmd.initPacket(payload.size).toBytes())!!
        val conts = cmd.contPackets(64).map { CTAPContPacket.parse(it.toBytes())!! }
        // The command byte goes out with its high bit set: 0x10 | 0x80 is 0x90.
        assertEquals("0x90 on the wire", 0x90.toByte(), init.cmd)
        assertEquals(listOf(0, 1, 2), conts.map { it.seq })
        assertEquals(3, init.seqCount())
        val back = CTAPCmd.from(init, conts)
        assertEquals(0x11223344, back.channel)
        assertArrayEquals(payload, back.data)
    }
}
