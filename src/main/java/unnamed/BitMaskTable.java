/*
 * The eight single-bit masks of a byte, most significant bit first: masks[i] tests bit i of a
 * packed bit row.
 */
package unnamed;

public final class BitMaskTable {
    public static final byte[] masks = {(byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
}
