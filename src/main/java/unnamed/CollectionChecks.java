/*
 * Collection checks the Java callers use (Kotlin's isNullOrEmpty is inline-only, so Java code
 * cannot call it).
 */
package unnamed;

import java.util.Collection;

public final class CollectionChecks {
    private CollectionChecks() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
