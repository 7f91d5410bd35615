/*
 * Set base whose size() comes from the subclass's getSize(). Both constructors do nothing, and the
 * int argument is ignored.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class SizedAbstractSet extends AbstractSet implements Set, SizedCollection {
    public SizedAbstractSet() {}

    @Override
    public final int size() {
        return this.getSize();
    }

    public abstract int getSize();

    public SizedAbstractSet(int i) {}
}
