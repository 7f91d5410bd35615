/*
 * Live view of the keys of a MapBuilder: size, lookup, iteration, removal and clearing all act on
 * the backing map, so changes show on both sides. Adding is always refused, since a key cannot
 * enter the map without a value.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.builders.MapBuilder;
import kotlin.jvm.internal.Intrinsics;

public final class KeySet extends MutableSetBase {
    public final MapBuilder map;

    public KeySet(MapBuilder mapBuilder) {
        super(0);
        this.map = mapBuilder;
    }

    @Override
    public final boolean add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        // The null check runs before the unconditional throw, so a null argument fails with the
        // null-check error instead.
        Intrinsics.checkNotNullParameter((Object)collection, (String)"elements");
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object object) {
        return this.map.containsKey(object);
    }

    @Override
    public final int getSize() {
        return this.map.size();
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return this.map.keysIterator$kotlin_stdlib();
    }

    @Override
    public final boolean remove(Object object) {
        return this.map.removeKey$kotlin_stdlib(object);
    }

    @Override
    public final boolean removeAll(Collection collection) {
        Intrinsics.checkNotNullParameter((Object)collection, (String)"elements");
        // Mutability is checked first, so a read-only map rejects the call even when nothing would
        // be removed.
        this.map.checkIsMutable$kotlin_stdlib();
        return super.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        Intrinsics.checkNotNullParameter((Object)collection, (String)"elements");
        this.map.checkIsMutable$kotlin_stdlib();
        return super.retainAll(collection);
    }
}
