/*
 * Read-only list view over an array of enum constants. The lookups assume the array is in ordinal
 * order, so a constant's ordinal is its index. contains and indexOf therefore check one slot
 * instead of scanning. Serialization writes an EnumEntriesSerializationProxy holding the array in
 * place of this list.
 */
package unnamed;

import java.io.Serializable;

import kotlin.enums.EnumEntriesSerializationProxy;
import kotlin.jvm.internal.Intrinsics;

public final class EnumEntriesList extends ReadOnlyList implements EnumEntryCollection, Serializable {
    /**
     * Must be in ordinal order. It is not copied, so later writes to the passed array show through
     * this list.
     */
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        super(0);
        this.entries = entries;
    }

    private final Object writeReplace() {
        // Java serialization calls this hook and writes the proxy instead of this list.
        return new EnumEntriesSerializationProxy<>(this.entries);
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        return contains((Enum) obj);
    }

    @Override
    public Enum get(int i) {
        ReadOnlyListCompanion companion = ReadOnlyList.Companion;
        int length = this.entries.length;
        companion.getClass();
        // An out-of-range index is rejected before the array is read.
        ReadOnlyListCompanion.checkElementIndex(i, length);
        return this.entries[i];
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return indexOf((Enum) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return lastIndexOf((Enum) obj);
    }

    public boolean contains(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        Enum[] entries = this.entries;
        int ordinal = element.ordinal();
        Intrinsics.checkNotNullParameter(entries, "<this>");
        // A constant with ordinal 2 counts only if entries[2] is that very object. A constant of
        // another enum with the same ordinal fails the identity check, and an ordinal past the end
        // gives false.
        return (ordinal >= 0 && ordinal < entries.length ? entries[ordinal] : null) == element;
    }

    public int indexOf(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        Intrinsics.checkNotNullParameter(entries, "<this>");
        if ((ordinal >= 0 && ordinal < entries.length ? entries[ordinal] : null) == element) {
            return ordinal;
        }
        return -1;
    }

    public int lastIndexOf(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Each constant sits only at its own ordinal, so the first index found is also the last.
        return indexOf((Object) element);
    }
}
