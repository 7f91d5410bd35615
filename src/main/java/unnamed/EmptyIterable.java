/*
 * Stateless singleton whose iterator() returns the same shared p30.a on every call.
 */
package unnamed;

import java.util.Iterator;

public final class EmptyIterable implements SequenceSource {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public final Iterator iterator() {
        return p30.a;
    }
}
