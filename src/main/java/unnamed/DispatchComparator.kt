/*
 * A comparator chosen by kind: 5 orders numbered rows ("3. a b") by the number before the first
 * dot (MultiCallback 9 sorts them before filling the gaps in the numbering).
 */
package unnamed

class DispatchComparator(private val kind: Int) : Comparator<String?> {
    override fun compare(first: String?, second: String?): Int = when (kind) {
        5 -> rowNumber(first).compareTo(rowNumber(second))
        else -> 0
    }

    private fun rowNumber(row: String?): Int = row?.substringBefore('.')?.trim()?.toIntOrNull() ?: 0
}
