/*
 * Outlined helpers of the app's data classes (equals/hashCode/toString) and geometry: folding a
 * value into a running hash, closing a toString, and the linear step a + (b - a) * t.
 */
package unnamed

object SharedOps {
    /** Adds the hash of [value] (0 for null) to [hash] and multiplies by [multiplier]. */
    @JvmStatic
    fun mixHash(hash: Int, multiplier: Int, value: Any?): Int = (hash + (value?.hashCode() ?: 0)) * multiplier

    /** Appends [value] and [closing] and returns the text. */
    @JvmStatic
    fun appendClosing(builder: StringBuilder, value: Any?, closing: Char): String =
        builder.append(value).append(closing).toString()

    /** [base] + ([to] - [from]) * [fraction]. */
    @JvmStatic
    fun multiplyDifferenceAdd(to: Float, from: Float, fraction: Float, base: Float): Float = base + (to - from) * fraction
}
