/*
 * Packed pinyin codes (see PinyinCodes) of the 6902 CJK characters from U+4E00 + 14000.
 */
package unnamed;

public final class CjkTableLast {
    public static final byte[] bits;
    public static final byte[] bytes;

    static {
        byte[][] table = PinyinCodes.pack(14000, 6902);
        bits = table[0];
        bytes = table[1];
    }
}
