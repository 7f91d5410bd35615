/*
 * Allocates two parallel arrays of the given size: values and SuspendMarker slots. The coroutine
 * context argument is not kept.
 */
package unnamed;

public final class SlotArray {
    public final Object[] values;

    public final SuspendMarker[] slots;

    public SlotArray(int size, CoroutineContext coroutineContext) {
        this.values = new Object[size];
        this.slots = new SuspendMarker[size];
    }
}
