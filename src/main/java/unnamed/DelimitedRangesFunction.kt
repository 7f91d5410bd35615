/*
 * Provides a two-argument function whose behaviour is picked by kind. Kind 0 copies the value for
 * a matching name into a shared reference. The other kinds find the next delimiter at or after a
 * start index and return its position and length, or null when none remains.
 */
package unnamed

import kotlin.jvm.internal.Ref

class DelimitedRangesFunction(
    val target: Any,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        0 -> {
            // Captures the value of the "public_key" entry
            val name = first as String
            val value = second as String?
            if (name == "public_key") (target as Ref.ObjectRef<Any?>).element = value
            // Returns Unit so kind 0 still fits the Any-returning signature; any other name leaves
            // the reference unchanged.
            Unit
        }
        1 -> {
            // Next delimiter position for a set of single-char delimiters
            val sequence = first as CharSequence
            val startIndex = second as Int
            // Matching is case-sensitive. For delimiters ',' and ';' on "a;b" from 0, indexOfAny
            // gives 1, so the result is (1, 1), because every char delimiter has length 1.
            val index = sequence.indexOfAny(target as CharArray, startIndex, false)
            (if (index < 0) null else Pair(index, 1))
        }
        else -> {
            // Next delimiter position and length for a list of string delimiters
            val sequence = first as CharSequence
            val startIndex = second as Int
            val strings = target as List<String>
            // A single delimiter needs only indexOf: "ab" in "xxab" from 0 gives (2, "ab").
            val found: Pair<Int, String>? = if (strings.size == 1) {
                val string = strings.single()
                sequence.indexOf(string, startIndex)
                    .let { idx -> if (idx >= 0) Pair(idx, string) else null }
            } else {
                // A negative start is treated as 0, and the scan includes the position equal to
                // the length, so an empty delimiter can match at the end.
                var i = startIndex.coerceAtLeast(0)
                val last = sequence.length
                var result: Pair<Int, String>? = null
                if (sequence is String) {
                    if (i <= last) {
                        while (true) {
                            // At each position the first delimiter in list order wins, so ["a",
                            // "ab"] on "ab" gives (0, "a") rather than the longer match.
                            val delimiter = strings.firstOrNull { s ->
                                s.regionMatches(
                                    0,
                                    sequence,
                                    i,
                                    s.length,
                                    false
                                )
                            }
                            if (delimiter != null) {
                                result = Pair(i, delimiter)
                                break
                            }
                            if (i == last) break
                            i++
                        }
                    }
                } else {
                    if (i <= last) {
                        while (true) {
                            val delimiter = strings.firstOrNull { s ->
                                s.regionMatches(
                                    0,
                                    sequence,
                                    i,
                                    s.length,
                                    false
                                )
                            }
                            if (delimiter != null) {
                                result = Pair(i, delimiter)
                                break
                            }
                            if (i == last) break
                            i++
                        }
                    }
                }
                result
            }
            // Turns the matched string into its length, so (2, "ab") becomes (2, 2).
            found?.let { Pair(it.first, it.second.length) }
        }
    }
}
