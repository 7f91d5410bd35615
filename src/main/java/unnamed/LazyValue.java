/*
 * Computes a value on first request and caches it, using double-checked locking on the instance;
 * the volatile field makes the published value visible to other threads.
 */
package unnamed;

public abstract class LazyValue {
    public final int variant;
    public volatile Object value;

    public LazyValue(int variant) {
        this.variant = variant;
    }

    public abstract Object compute(Object... args);

    public final Object getValue(Object... args) {
        switch (this.variant) {
            case 0:
                // Once a value is cached, later arguments are ignored, and a null result is
                // recomputed on every call; both variants behave the same.
                if (this.value == null) {
                    synchronized (this) {
                        if (this.value == null) {
                            this.value = compute(args);
                        }
                    }
                }
                return this.value;
            default:
                if (this.value == null) {
                    synchronized (this) {
                        if (this.value == null) {
                            this.value = compute(args);
                        }
                    }
                }
                return this.value;
        }
    }
}
