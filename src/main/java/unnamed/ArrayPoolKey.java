/*
 * Keys arrays by size and element class for a pool, and offer hands the key back to that pool.
 */
package unnamed;

public final class ArrayPoolKey implements Poolable {
    /**
     * Both fields are mutable, so a key changed while it sits in a hash-based map can no longer be
     * found there.
     */
    public int size;
    public Class arrayClass;
    public final ViewModelFactory pool;

    public ArrayPoolKey(ViewModelFactory arrayPool) {
        this.pool = arrayPool;
    }

    @Override
    public final void offer() {
        this.pool.offer(this);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ArrayPoolKey) {
            ArrayPoolKey key = (ArrayPoolKey) obj;
            // The class is compared by reference, so equal sizes with different classes give
            // false.
            if (this.size != key.size || this.arrayClass != key.arrayClass) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Class cls = this.arrayClass;
        int i = this.size;
        // With size 4 and a null class, the hash is 124.
        return (cls != null ? cls.hashCode() : 0) + (i * 31);
    }

    @Override
    public final String toString() {
        return "Key{size=" + this.size + "array=" + this.arrayClass + "}";
    }
}
