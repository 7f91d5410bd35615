/*
 * Supplies entrySet, keySet and size for maps that are CountingMap instances; every method casts
 * this, so any other subclass fails with ClassCastException. Each view call builds a new
 * MappedCollectionView, and size reads the counter through SIZE_UPDATER.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public abstract class ImmutableMapBase extends AbstractMap implements Map, MutableMapMarker {
    @Override // java.util.AbstractMap
    public final Set entrySet() {
        CountingMap map = (CountingMap) this;
        return new MappedCollectionView(map, EntryFactoryLambda.INSTANCE);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Set keySet() {
        CountingMap map = (CountingMap) this;
        return new MappedCollectionView(map, KeyFactoryLambda.INSTANCE);
    }

    @Override // java.util.AbstractMap
    public final int size() {
        CountingMap map = (CountingMap) this;
        return CountingMap.SIZE_UPDATER.get(map);
    }
}
