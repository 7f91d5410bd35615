/*
 * A read-only set view over a SourceCollection. Its size comes from the source, and iteration maps
 * the source's stored values through mapper. Adding always throws.
 */
package unnamed

class MappedCollectionView(
    val source: SourceCollection,
    val mapper: (Any?, Any?) -> Any
) : SizedAbstractSet(0) {
    override fun add(element: Any?): Boolean {
        throw UnsupportedOperationException("not implemented")
    }

    override fun getSize(): Int {
        return source.size()
    }

    override fun iterator(): Iterator<Any?> {
        val values = SourceCollection.stateUpdater[source]!!
        return MappedIterator(values, mapper)
    }
}
