/*
 * Shared BigInteger constants 0, 1 and 2. Initializing the interface evaluates INITIALIZED, which
 * creates 3 and 4, discards them and yields true.
 */
package unnamed;

import java.math.BigInteger;

public interface BigIntegerConstants {
    BigInteger ZERO = BigInteger.valueOf(0L);
    BigInteger ONE = BigInteger.valueOf(1L);
    BigInteger TWO = BigInteger.valueOf(2L);

    boolean INITIALIZED = initialize();

    static boolean initialize() {
        BigInteger.valueOf(3L);
        BigInteger.valueOf(4L);
        return true;
    }
}
