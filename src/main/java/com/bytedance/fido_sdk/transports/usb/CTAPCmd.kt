/*
 * Holds one CTAP HID command as a channel, a command byte and a payload, and converts it to and
 * from HID packets. from reassembles the payload out of an init packet and its continuation
 * packets. initPacket and contPackets split the payload for sending at a given packet size.
 */
package com.bytedance.fido_sdk.transports.usb

import com.bytedance.fido_sdk.FidoLogger
import com.bytedance.fido_sdk.UnstableFidoApi
import java.nio.ByteBuffer
import java.nio.ByteOrder

@UnstableFidoApi
class CTAPCmd(
    val channel: Int, val _cmd: Int, val data: ByteArray
) {
    companion object {
        private const val TAG = "CTAPCmd"

        fun ping(channel: Int, ba: ByteArray): CTAPCmd {
            return CTAPCmd(channel, 1, ba)
        }

        fun wink(channel: Int): CTAPCmd {
            return CTAPCmd(channel, 8, ByteArray(0))
        }

        fun from(initPacket: CTAPInitPacket, contPackets: List<CTAPContPacket>): CTAPCmd {
            // Each continuation packet must be announced by the init packet's sequence count. A
            // mismatch throws AssertionError.
            if (initPacket.seqCount() != contPackets.size) throw AssertionError("Assertion failed")
            val channel = initPacket.channel
            val cmd = initPacket.cmd.toInt()

            var payloadL = initPacket.payloadLength
            FidoLogger.logger.d(TAG) { "payloadL:" + payloadL }
            val bb =
                ByteBuffer.allocate(initPacket.payloadLength).order(ByteOrder.BIG_ENDIAN)
            // Only the bytes the payload still needs are copied from a fragment, because the last
            // fragment can be longer than what remains. For example, with payloadLength 100 and
            // 64-byte packets, all 57 init bytes are copied, leaving 43. Only 43 of the next
            // fragment's 59 bytes are then taken.
            val minL = if (initPacket.frag.size > payloadL) {
                payloadL
            } else initPacket.frag.size
            bb.put(initPacket.frag, 0, minL)
            payloadL -= initPacket.frag.size
            for (contPkt in contPackets) {
                val minL = if (contPkt.frag.size > payloadL) {
                    payloadL
                } else contPkt.frag.size
                bb.put(contPkt.frag, 0, minL)
                payloadL -= contPkt.frag.size
            }
            val data = bb.array()
            return CTAPCmd(channel, cmd, data)
        }
    }

    /**
     * Keeps only the low eight bits, so 0x190 becomes 0x90.
     */
    val cmd: Int = _cmd.and(0xff)

    fun contPackets(packetSize: Int): List<CTAPContPacket> {
        // Init packets carry a 7-byte header, continuation packets a 5-byte one
        var len = data.size - (packetSize - 7)
        var seq = 0
        val packets = mutableListOf<CTAPContPacket>()
        while (len > 0) {
            // Sequence numbers start at 0 and rise by one per packet. The full payload is passed
            // each time.
            packets.add(CTAPContPacket.create(channel, seq++, packetSize, data))
            len -= packetSize - 5
        }
        return packets
    }

    fun initPacket(payloadLength: Int): CTAPInitPacket {
        // The payload length is passed separately from data, so the header can announce a length
        // different from data.size.
        return CTAPInitPacket.create(channel, cmd = cmd, payloadLength, data)
    }
}
