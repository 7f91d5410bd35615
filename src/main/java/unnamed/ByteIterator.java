/*
 * An Iterator that can also return its next element as a primitive byte.
 */
package unnamed;

import java.util.Iterator;

/**
 * byte 迭代器
 */
public interface ByteIterator extends Iterator {
    byte nextByte();
}
