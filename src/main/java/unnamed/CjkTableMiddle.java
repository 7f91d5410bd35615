/*
 * Packed pinyin codes (see PinyinCodes) of the 7000 CJK characters from U+4E00 + 7000.
 */
package unnamed;

public final class CjkTableMiddle {
    public static final byte[] bits;
    public static final byte[] bytes;

    static {
        byte[][] table = PinyinCodes.pack(7000, 7000);
        bits = table[0];
        bytes = table[1];
    }
}
