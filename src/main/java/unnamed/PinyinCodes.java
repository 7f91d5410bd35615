/*
 * Pinyin codes of the CJK characters U+4E00..U+9FA5, worked out once from pinyin4j on first use.
 * syllables lists the distinct toneless upper-case readings (ü written V), sorted, with "" at
 * index 0; a character's code is the index of its first reading, 0 when it has none. The codes
 * are packed nine bits each, as StatusBarHelper.readNineBitValue reads them: the low eight bits
 * in bytes[i], the ninth in bit (i % 8) of bits[i / 8], most significant bit first.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Arrays;
import java.util.TreeSet;

public final class PinyinCodes {
    public static final char FIRST = '\u4E00';
    public static final char LAST = '\u9FA5';

    public static final String[] syllables;
    private static final int[] codes;

    static {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String[] readings = new String[LAST - FIRST + 1];
        TreeSet<String> distinct = new TreeSet<>();
        for (int i = 0; i < readings.length; i++) {
            try {
                String[] all = PinyinHelper.toHanyuPinyinStringArray((char) (FIRST + i), format);
                if (all != null && all.length > 0) {
                    readings[i] = all[0];
                    distinct.add(all[0]);
                }
            } catch (Exception e) {
                // no reading for this character
            }
        }
        distinct.add("");
        syllables = distinct.toArray(new String[0]);
        codes = new int[readings.length];
        for (int i = 0; i < readings.length; i++) {
            codes[i] = readings[i] == null ? 0 : Arrays.binarySearch(syllables, readings[i]);
        }
    }

    /** The packed codes of count characters from FIRST + offset: {bits, bytes}. */
    public static byte[][] pack(int offset, int count) {
        byte[] bits = new byte[(count + 7) / 8];
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            int code = offset + i < codes.length ? codes[offset + i] : 0;
            bytes[i] = (byte) code;
            if (code > 0xff) {
                bits[i / 8] |= BitMaskTable.masks[i % 8];
            }
        }
        return new byte[][]{bits, bytes};
    }
}
