/*
 * Compares two items by the key a selector gives each (as kotlin's compareBy does); null keys sort
 * first. kind only tells the call sites apart.
 */
package unnamed

class SelectorComparator<T>(
    private val selector: (T) -> Comparable<*>?,
    private val kind: Int,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(selector(a), selector(b))
}
