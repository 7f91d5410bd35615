package unnamed;

import com.google.protobuf.MapFieldLite;

/**
 * Merges the second protobuf map field into the first; both arguments must be MapFieldLite.
 */
public final class MapFieldMerger {
    public static MapFieldLite mergeMapFields(Object target, Object source) {
        MapFieldLite mapFieldLite = (MapFieldLite) target;
        MapFieldLite mapFieldLite2 = (MapFieldLite) source;
        // An empty source returns the target unchanged, with no copy made.
        if (mapFieldLite2.isEmpty()) {
            return mapFieldLite;
        }
        // An immutable target is copied first, so callers must use the returned map, not the
        // original.
        if (!mapFieldLite.isMutable()) {
            mapFieldLite = mapFieldLite.mutableCopy();
        }
        mapFieldLite.mergeFrom(mapFieldLite2);
        return mapFieldLite;
    }
}
