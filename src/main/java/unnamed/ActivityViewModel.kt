/*
 * Small string and hash helpers the Java files call as ActivityViewModelKt.*: building strings
 * from parts, starting a StringBuilder, and folding a boolean into a running data-class hash.
 */
package unnamed

/** Appends [prefix], [separator] and [suffix] to [builder] and returns the whole text. */
fun appendToString(builder: StringBuilder, prefix: String?, separator: String?, suffix: String?): String {
    builder.append(prefix).append(separator).append(suffix)
    return builder.toString()
}

fun concat(first: String?, second: Any?, third: String?): String = "$first$second$third"

/** Adds the hash of [value] to [hash] and multiplies by [multiplier], as a data class hashCode does. */
fun addBooleanHash(hash: Int, multiplier: Int, value: Boolean): Int = (hash + value.hashCode()) * multiplier

fun newBuilder(text: String?): StringBuilder = StringBuilder().append(text)
