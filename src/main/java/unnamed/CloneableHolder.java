/*
 * Wraps one mutable Holder reference and supports a shallow copy.
 */
package unnamed;

public final class CloneableHolder implements Cloneable {
    public Holder value;

    @Override
    public final CloneableHolder clone() {
        try {
            // super.clone copies only the field, so the copy shares the same Holder object.
            return (CloneableHolder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
