/*
 * Acts as a map key pairing a target with KeyData. equals needs the same target instance and equal
 * keyData, and hashCode adds the target's hash to keyData.hashKey's hash. The active flag is
 * volatile, so writes to it are seen across threads.
 */
package unnamed;

public final class CacheKey {
    public final KeyData keyData;
    public final Object target;
    public volatile boolean active;

    public CacheKey(Object target, KeyData keyData) {
        this.target = target;
        this.keyData = keyData;
        active = true;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof CacheKey) {
            CacheKey other = (CacheKey) o;
            return this.target == other.target && this.keyData.equals(other.keyData);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = target.hashCode();
        return keyData.hashKey.hashCode() + hashCode;
    }
}
