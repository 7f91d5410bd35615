/*
 * Presents a MapBuilder's values as a live collection: reads, removal and clear go straight to the
 * builder, while adding always throws UnsupportedOperationException. Bulk removal first checks
 * that the builder is still mutable, then runs the AbstractCollection loop over the builder's
 * values iterator.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.builders.MapBuilder;
import kotlin.jvm.internal.Intrinsics;

public final class MapBuilderValues extends AbstractCollection implements Collection, MutableCollectionMarker {
    public final MapBuilder builder;

    public MapBuilderValues(MapBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        // The null check runs first, so a null argument fails on that check rather than with the
        // unsupported-operation error.
        Intrinsics.checkNotNullParameter(elements, "elements");
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.builder.clear();
    }

    @Override
    public final boolean contains(Object element) {
        return this.builder.containsValue(element);
    }

    @Override
    public final boolean isEmpty() {
        return this.builder.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return this.builder.valuesIterator$kotlin_stdlib();
    }

    @Override
    public final boolean remove(Object element) {
        return this.builder.removeValue$kotlin_stdlib(element);
    }

    @Override
    public final boolean removeAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // Checked before the loop, so a read-only builder fails at once instead of partway through
        // removal.
        this.builder.checkIsMutable$kotlin_stdlib();
        return super.removeAll(elements);
    }

    @Override
    public final boolean retainAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        this.builder.checkIsMutable$kotlin_stdlib();
        return super.retainAll(elements);
    }

    @Override
    public final int size() {
        return this.builder.size();
    }
}
