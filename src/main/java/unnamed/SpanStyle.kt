/*
 * How SpanTextBuilder draws its links: kind 0 underlined, kind 1 (the notice strip's) without an
 * underline.
 */
package unnamed

class SpanStyle(val kind: Int) {
    val underline: Boolean
        get() = kind == 0
}
