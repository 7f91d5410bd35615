/*
 * A read-only iterator that applies the iterable's transformer to each source element only when
 * next is called; nothing is cached, so iterating again transforms every element again.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.functions.Function1;

public final class MappingIterator implements Iterator, ReadOnlyMarker {
    public final TransformingIterable iterable;
    public final Iterator iterator;

    public MappingIterator(TransformingIterable iterable) {
        this.iterable = iterable;
        this.iterator = iterable.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return ((Function1) this.iterable.transformer).invoke(this.iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
