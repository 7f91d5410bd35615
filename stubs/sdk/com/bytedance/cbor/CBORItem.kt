// Stand-in for the vendor CBOR library (com.bytedance.cbor), which is not served: own code with the
// item kinds and helpers the FIDO SDK calls. Encoding and decoding follow RFC 8949 with the CTAP2
// canonical map-key order (see CBOREncoder.kt).
package com.bytedance.cbor

/** One CBOR data item. getStr gives its diagnostic notation (RFC 8949 section 8). */
sealed class CBORItem {
    fun getStr(): String = StringBuilder().also { diag(it) }.toString()

    internal abstract fun diag(sb: StringBuilder)

    override fun toString(): String = getStr()
}

/** Major types 0 and 1: an integer in the signed 64-bit range. */
class CBORNum(val value: Long) : CBORItem() {
    constructor(value: Int) : this(value.toLong())

    override fun diag(sb: StringBuilder) {
        sb.append(value)
    }

    override fun equals(other: Any?) = other is CBORNum && other.value == value
    override fun hashCode() = value.hashCode()
}

/** Major type 2: a byte string. */
class CBORByteArray(val value: ByteArray) : CBORItem() {
    override fun diag(sb: StringBuilder) {
        sb.append("h'")
        value.forEach { sb.append("%02x".format(it.toInt() and 0xff)) }
        sb.append('\'')
    }

    override fun equals(other: Any?) = other is CBORByteArray && other.value.contentEquals(value)
    override fun hashCode() = value.contentHashCode()
}

/** Major type 3: a UTF-8 text string. */
class CBORString(val value: String) : CBORItem() {
    override fun diag(sb: StringBuilder) {
        sb.append('"')
        value.forEach { c ->
            when (c) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                else -> sb.append(c)
            }
        }
        sb.append('"')
    }

    override fun equals(other: Any?) = other is CBORString && other.value == value
    override fun hashCode() = value.hashCode()
}

/** Major type 4: an array. */
class CBORArray(val value: List<CBORItem>) : CBORItem() {
    override fun diag(sb: StringBuilder) {
        sb.append('[')
        value.forEachIndexed { i, item ->
            if (i > 0) sb.append(", ")
            item.diag(sb)
        }
        sb.append(']')
    }

    override fun equals(other: Any?) = other is CBORArray && other.value == value
    override fun hashCode() = value.hashCode()
}

/**
 * Major type 5: a map, kept as the list of pairs it was built from. Null entries stand for absent
 * members and are left out when the map is encoded, unwrapped or printed.
 */
class CBORKv(val value: List<Pair<CBORItem, CBORItem>?>) : CBORItem() {
    val entries: List<Pair<CBORItem, CBORItem>> get() = value.filterNotNull()

    override fun diag(sb: StringBuilder) {
        sb.append('{')
        entries.forEachIndexed { i, (k, v) ->
            if (i > 0) sb.append(", ")
            k.diag(sb)
            sb.append(": ")
            v.diag(sb)
        }
        sb.append('}')
    }

    override fun equals(other: Any?) = other is CBORKv && other.entries == entries
    override fun hashCode() = entries.hashCode()
}

/** Simple value 21. */
object CBORTrue : CBORItem() {
    override fun diag(sb: StringBuilder) {
        sb.append("true")
    }
}

/** Simple value 20. */
object CBORFalse : CBORItem() {
    override fun diag(sb: StringBuilder) {
        sb.append("false")
    }
}

/** Simple value 22. */
object CBORNull : CBORItem() {
    override fun diag(sb: StringBuilder) {
        sb.append("null")
    }
}

/** Diagnostic notation of item. */
fun getStr(item: CBORItem): String = item.getStr()
