/*
 * Path building: concat(sb, a, b) gives a + b through sb, builder(s) starts a builder holding s.
 */
package unnamed

object PathUtil {
    @JvmStatic
    fun concat(builder: StringBuilder, first: String?, second: String?): String =
        builder.append(first).append(second).toString()

    @JvmStatic
    fun builder(text: String?): StringBuilder = StringBuilder(text ?: "")
}
