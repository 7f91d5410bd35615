/*
 * CTAPHID packets (CTAP 2.1, section 11.2.4). An initialization packet is channel id (4 bytes,
 * big-endian), command byte with bit 7 set, payload length (2 bytes, big-endian) and the first
 * packetSize - 7 payload bytes. A continuation packet is channel id, sequence number (0..0x7f) and
 * the next packetSize - 5 payload bytes. Unused bytes of the last packet are zero. frag is the data
 * part of a packet, padding included.
 */
package com.bytedance.fido_sdk.transports.usb

import java.nio.ByteBuffer

const val CTAPHID_PACKET_SIZE = 64

class CTAPInitPacket(val channel: Int, val cmd: Byte, val payloadLength: Int, val frag: ByteArray) {
    /** Continuation packets that follow this one for payloadLength bytes. */
    fun seqCount(): Int {
        val rest = payloadLength - frag.size
        return if (rest <= 0) 0 else (rest + frag.size + 1) / (frag.size + 2)
    }

    fun toBytes(): ByteArray = ByteBuffer.allocate(frag.size + 7).putInt(channel).put(cmd)
        .putShort(payloadLength.toShort()).put(frag).array()

    companion object {
        fun create(channel: Int, cmd: Int, payloadLength: Int, data: ByteArray, packetSize: Int = CTAPHID_PACKET_SIZE): CTAPInitPacket {
            val frag = ByteArray(packetSize - 7)
            data.copyInto(frag, 0, 0, minOf(data.size, frag.size))
            return CTAPInitPacket(channel, (cmd or 0x80).toByte(), payloadLength, frag)
        }

        /** Reads a received packet; null when it is a continuation packet (bit 7 clear). */
        fun parse(packet: ByteArray): CTAPInitPacket? {
            val buf = ByteBuffer.wrap(packet)
            val channel = buf.int
            val cmd = buf.get()
            if (cmd.toInt() and 0x80 == 0) return null
            val len = buf.short.toInt() and 0xffff
            return CTAPInitPacket(channel, cmd, len, packet.copyOfRange(7, packet.size))
        }
    }
}

class CTAPContPacket(val channel: Int, val seq: Int, val frag: ByteArray) {
    fun toBytes(): ByteArray = ByteBuffer.allocate(frag.size + 5).putInt(channel).put(seq.toByte()).put(frag).array()

    companion object {
        /** Packet seq of data, whose first packetSize - 7 bytes went in the init packet. */
        fun create(channel: Int, seq: Int, packetSize: Int, data: ByteArray): CTAPContPacket {
            val frag = ByteArray(packetSize - 5)
            val start = (packetSize - 7) + seq * (packetSize - 5)
            if (start < data.size) data.copyInto(frag, 0, start, minOf(data.size, start + frag.size))
            return CTAPContPacket(channel, seq, frag)
        }

        /** Reads a received packet; null when it is an initialization packet. */
        fun parse(packet: ByteArray): CTAPContPacket? {
            val buf = ByteBuffer.wrap(packet)
            val channel = buf.int
            val seq = buf.get().toInt() and 0xff
            if (seq and 0x80 != 0) return null
            return CTAPContPacket(channel, seq, packet.copyOfRange(5, packet.size))
        }
    }
}
