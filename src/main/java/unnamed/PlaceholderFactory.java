/*
 * Specializes BinaryRecord by overriding its createPlaceholder hook.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Vector;

public final class PlaceholderFactory extends BinaryRecord {
    static {
        BigInteger.valueOf(0L);
    }

    @Override
    public final Placeholder createPlaceholder() {
        new Vector();
        new Vector();
        new Vector();
        throw null;
    }
}
