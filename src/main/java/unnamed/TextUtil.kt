/*
 * Text joins used by TopGoUtils: joinPath(a, b, c) = a + b + c, appendSeparator(s, sep) = a builder
 * holding s + sep, prefixedBuilder(value, prefix, suffix) = a builder holding prefix + value + suffix.
 */
package unnamed

object TextUtil {
    @JvmStatic
    fun joinPath(first: String?, second: String?, third: String?): String = "$first$second$third"

    @JvmStatic
    fun appendSeparator(text: String?, separator: String): StringBuilder = StringBuilder(text ?: "").append(separator)

    @JvmStatic
    fun prefixedBuilder(value: Int, prefix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)
}
