// Stand-in for the vendor CBOR library (com.bytedance.cbor), which is not served: own encoder and
// decoder for the item kinds in CBORItem.kt. Output is RFC 8949 with definite lengths, integer
// heads in their shortest form and map keys in the CTAP2 canonical order: lower major type first,
// then the shorter encoded key, then the bytewise lower encoded key.
package com.bytedance.cbor

import java.io.ByteArrayOutputStream
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

object CBOREncoder {
    fun encode(item: CBORItem): ByteArray = ByteArrayOutputStream().also { write(it, item) }.toByteArray()

    private fun write(out: ByteArrayOutputStream, item: CBORItem) {
        when (item) {
            is CBORNum ->
                if (item.value >= 0) head(out, 0, item.value) else head(out, 1, -1 - item.value)
            is CBORByteArray -> {
                head(out, 2, item.value.size.toLong())
                out.write(item.value)
            }
            is CBORString -> {
                val bytes = item.value.toByteArray(Charsets.UTF_8)
                head(out, 3, bytes.size.toLong())
                out.write(bytes)
            }
            is CBORArray -> {
                head(out, 4, item.value.size.toLong())
                item.value.forEach { write(out, it) }
            }
            is CBORKv -> {
                val members = item.entries.map { (k, v) -> encode(k) to encode(v) }
                    .sortedWith { a, b -> compareKeys(a.first, b.first) }
                head(out, 5, members.size.toLong())
                members.forEach { (k, v) ->
                    out.write(k)
                    out.write(v)
                }
            }
            CBORFalse -> out.write(0xf4)
            CBORTrue -> out.write(0xf5)
            CBORNull -> out.write(0xf6)
        }
    }

    /** Initial byte and argument; value is read as unsigned 64-bit. */
    private fun head(out: ByteArrayOutputStream, major: Int, value: Long) {
        val mt = major shl 5
        val bytes = when {
            value in 0L..23L -> {
                out.write(mt or value.toInt())
                return
            }
            value in 24L..0xffL -> 1
            value in 0x100L..0xffffL -> 2
            value in 0x10000L..0xffffffffL -> 4
            else -> 8
        }
        out.write(mt or (24 + Integer.numberOfTrailingZeros(bytes)))
        for (i in bytes - 1 downTo 0) out.write((value ushr (8 * i)).toInt() and 0xff)
    }

    /** CTAP2 canonical order of two encoded keys. */
    fun compareKeys(a: ByteArray, b: ByteArray): Int {
        val ma = (a[0].toInt() and 0xff) ushr 5
        val mb = (b[0].toInt() and 0xff) ushr 5
        if (ma != mb) return ma - mb
        if (a.size != b.size) return a.size - b.size
        for (i in a.indices) {
            val d = (a[i].toInt() and 0xff) - (b[i].toInt() and 0xff)
            if (d != 0) return d
        }
        return 0
    }
}

/** Thrown for bytes that are not a well-formed item of the kinds CBORItem.kt knows. */
class CBORDecodeException(message: String) : IllegalArgumentException(message)

object CBORDecoder {
    /** Decodes exactly one item that fills the whole array. */
    fun decode(bytes: ByteArray): CBORItem {
        val buf = ByteBuffer.wrap(bytes)
        val item = decode(buf)
        if (buf.hasRemaining()) throw CBORDecodeException("${buf.remaining()} bytes after the item")
        return item
    }

    /** Decodes one item from the buffer's position and leaves the position after it. */
    fun decode(buf: ByteBuffer): CBORItem = try {
        read(buf)
    } catch (e: BufferUnderflowException) {
        throw CBORDecodeException("truncated item")
    }

    private fun read(buf: ByteBuffer): CBORItem {
        val ib = buf.get().toInt() and 0xff
        val major = ib ushr 5
        val info = ib and 0x1f
        if (major == 7) {
            return when (info) {
                20 -> CBORFalse
                21 -> CBORTrue
                22, 23 -> CBORNull
                else -> throw CBORDecodeException("unsupported simple or float value $info")
            }
        }
        val arg = when {
            info < 24 -> info.toLong()
            info == 24 -> (buf.get().toLong() and 0xff)
            info == 25 -> (buf.short.toLong() and 0xffff)
            info == 26 -> (buf.int.toLong() and 0xffffffffL)
            info == 27 -> buf.long
            else -> throw CBORDecodeException("indefinite or reserved length $info")
        }
        return when (major) {
            0 -> {
                if (arg < 0) throw CBORDecodeException("integer beyond 64-bit signed range")
                CBORNum(arg)
            }
            1 -> {
                if (arg < 0) throw CBORDecodeException("integer beyond 64-bit signed range")
                CBORNum(-1 - arg)
            }
            2 -> CBORByteArray(bytes(buf, arg))
            3 -> CBORString(String(bytes(buf, arg), Charsets.UTF_8))
            4 -> CBORArray(List(count(buf, arg, 1)) { read(buf) })
            5 -> CBORKv(List(count(buf, arg, 2)) { read(buf) to read(buf) })
            else -> throw CBORDecodeException("unsupported tag")
        }
    }

    private fun count(buf: ByteBuffer, n: Long, minBytesEach: Int): Int {
        if (n < 0 || n > buf.remaining().toLong() / minBytesEach) throw CBORDecodeException("length $n beyond the data")
        return n.toInt()
    }

    private fun bytes(buf: ByteBuffer, n: Long): ByteArray =
        ByteArray(count(buf, n, 1)).also { buf.get(it) }
}
