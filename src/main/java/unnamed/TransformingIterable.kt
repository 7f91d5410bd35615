/*
 * Source with a transformer whose iterator depends on kind: 0 yields a MappingIterator, any other
 * value a SequenceIterator.
 */
package unnamed

class TransformingIterable(
    val source: SequenceSource<Any?>,
    val transformer: (Any?) -> Any?,
    val kind: Int
) : SequenceSource<Any?> {
    override fun iterator(): Iterator<Any?> {
        if (kind != 0) {
            return SequenceIterator(this)
        }
        return MappingIterator(this)
    }
}
