/*
 * Extends RangeItem with a mutable count and the ItemOwner given at construction.
 */
package unnamed;

public final class OwnedCounter extends RangeItem {
    public int count;
    public final ItemOwner owner;

    public OwnedCounter(int bytesAvailable, int maxBuffer, ItemOwner callback) {
        super(bytesAvailable, maxBuffer);
        owner = callback;
    }
}
