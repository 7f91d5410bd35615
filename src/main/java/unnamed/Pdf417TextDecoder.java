/*
 * Turns PDF417 codewords into text for two compaction modes. decodeTextCompaction splits each
 * codeword below 900 into two base-30 submode values and buffers them. It then hands them to
 * decodeTextMode, which walks the submode state machine (alpha, lower, mixed, punctuation and
 * one-value shifts) and appends characters to the DecodeResult. decodeNumericMode gathers up to 15
 * codewords at a time and converts each group with decodeBase900, which evaluates them as one
 * base-900 number. Both entry points read codeWords[0] as the total codeword count, start at the
 * given index, stop before a codeword that latches another mode, and return the index where the
 * caller should continue.
 */
package unnamed;

import com.google.zxing.FormatException;

import java.math.BigInteger;

/**
 * Decodes PDF417 text and numeric compaction codewords.
 */
public abstract class Pdf417TextDecoder {

    /**
     * Indexed by punctuation submode values 0 to 28, so index 0 gives ';'. Value 29 is the alpha
     * latch, so the table has exactly 29 entries.
     */
    public static final char[] PUNCT_CHARS =
            ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'".toCharArray();

    /**
     * Indexed by mixed submode values 0 to 24, so 10 gives '&'. Values 25 and up are latches,
     * shifts or space, never table lookups.
     */
    public static final char[] MIXED_CHARS =
            "0123456789&\r\t,:#-.$/+%*=^".toCharArray();

    /**
     * Holds 900^0 through 900^15, built once in the static block, so decodeBase900 can weight at
     * most 16 codewords.
     */
    public static final BigInteger[] BASE900_POWERS = new BigInteger[16];

    static {
        BASE900_POWERS[0] = BigInteger.ONE;
        BigInteger nineHundred = BigInteger.valueOf(900);
        BASE900_POWERS[1] = nineHundred;
        for (int i = 2; i < BASE900_POWERS.length; i++) {
            BASE900_POWERS[i] = BASE900_POWERS[i - 1].multiply(nineHundred);
        }
    }

    /**
     * Evaluates the first count codewords as a big-endian base-900 number. For example, [1, 234]
     * gives 1*900 + 234 = 1134. The decimal form must begin with the digit 1, which is stripped,
     * so 1134 yields "134".
     */
    public static String decodeBase900(int count, int[] codeWords) throws FormatException {
        BigInteger result = BigInteger.ZERO;
        for (int i = 0; i < count; i++) {
            result = result.add(BASE900_POWERS[count - i - 1].multiply(BigInteger.valueOf(codeWords[i])));
        }
        String resultString = result.toString();
        // A zero count (decimal "0") or codewords [1, 0] (decimal "900") fail here with
        // FormatException.
        if (resultString.charAt(0) != '1') {
            throw FormatException.getFormatInstance();
        }
        return resultString.substring(1);
    }

    /**
     * Appends the characters of the given submode values and returns the latched submode.
     */
    public static Pdf417Mode decodeTextMode(int[] codeWords, int[] codeWordsOriginal, int length, DecodeResult result, Pdf417Mode current) {
        // latched is the submode that outlives the loop and is returned. previous remembers where
        // a one-value shift came from so that the shift can fall back to it.
        Pdf417Mode latched = current;
        Pdf417Mode previous = current;

        for (int i = 0; i < length; i++) {
            final int code = codeWords[i];
            char c = '\0';
            // Each value is read in the current submode. Values below the submode's table size
            // emit a character. Others latch (set latched and current), shift (save previous and
            // set only current), or are ignored.
            switch (current) {
                case ALPHA:
                    if (code < 26) {
                        c = (char) ('A' + code);
                        break;
                    }
                    switch (code) {
                        case TEXT_COMPACTION_MODE_LATCH:
                            latched = Pdf417Mode.ALPHA;
                            current = latched;
                            break;
                        case MODE_SHIFT_TO_BYTE_COMPACTION_MODE:
                            // 913 leaves the submode unchanged and appends, as a char, the
                            // codeword that decodeTextCompaction stored at the same position,
                            // bypassing c.
                            result.appendChar((char) codeWordsOriginal[i]);
                            break;
                        case 26:
                            c = ' ';
                            break;
                        case TL:
                            latched = Pdf417Mode.LOWER;
                            current = latched;
                            break;
                        case ML:
                            latched = Pdf417Mode.MIXED;
                            current = latched;
                            break;
                        case PS:
                            previous = current;
                            current = Pdf417Mode.PUNCT_SHIFT;
                            break;
                        default:
                            break;
                    }
                    break;
                case LOWER:
                    if (code < 26) {
                        c = (char) ('a' + code);
                        break;
                    }
                    switch (code) {
                        case TEXT_COMPACTION_MODE_LATCH:
                            latched = Pdf417Mode.ALPHA;
                            current = latched;
                            break;
                        case MODE_SHIFT_TO_BYTE_COMPACTION_MODE:
                            result.appendChar((char) codeWordsOriginal[i]);
                            break;
                        case 26:
                            c = ' ';
                            break;
                        case AS:
                            previous = current;
                            current = Pdf417Mode.ALPHA_SHIFT;
                            break;
                        case ML:
                            latched = Pdf417Mode.MIXED;
                            current = latched;
                            break;
                        case PS:
                            previous = current;
                            current = Pdf417Mode.PUNCT_SHIFT;
                            break;
                        default:
                            break;
                    }
                    break;
                case MIXED:
                    // Mixed values 0 to 24 index MIXED_CHARS; 25 is the punctuation latch handled
                    // below.
                    if (code < PL) {
                        c = MIXED_CHARS[code];
                        break;
                    }
                    switch (code) {
                        case TEXT_COMPACTION_MODE_LATCH:
                        case AL:
                            latched = Pdf417Mode.ALPHA;
                            current = latched;
                            break;
                        case MODE_SHIFT_TO_BYTE_COMPACTION_MODE:
                            result.appendChar((char) codeWordsOriginal[i]);
                            break;
                        case PL:
                            latched = Pdf417Mode.PUNCT;
                            current = latched;
                            break;
                        case 26:
                            c = ' ';
                            break;
                        case TL:
                            latched = Pdf417Mode.LOWER;
                            current = latched;
                            break;
                        case PS:
                            previous = current;
                            current = Pdf417Mode.PUNCT_SHIFT;
                            break;
                        default:
                            break;
                    }
                    break;
                case PUNCT:
                    // Punctuation values 0 to 28 index PUNCT_CHARS. 29 and 900 return to alpha,
                    // and any other value is dropped.
                    if (code < PAL) {
                        c = PUNCT_CHARS[code];
                    } else if (code == PAL || code == TEXT_COMPACTION_MODE_LATCH) {
                        latched = Pdf417Mode.ALPHA;
                        current = latched;
                    } else if (code == MODE_SHIFT_TO_BYTE_COMPACTION_MODE) {
                        result.appendChar((char) codeWordsOriginal[i]);
                    }
                    break;
                case ALPHA_SHIFT:
                    // a shift applies to one character, then the prior submode returns
                    if (code < 26) {
                        c = (char) ('A' + code);
                        current = previous;
                    } else if (code == 26) {
                        c = ' ';
                        current = previous;
                    } else if (code == TEXT_COMPACTION_MODE_LATCH) {
                        current = Pdf417Mode.ALPHA;
                    } else {
                        current = previous;
                    }
                    break;
                // Like ALPHA_SHIFT, a punctuation shift covers one value: after a character, a
                // byte shift or an ignored value, current returns to previous.
                case PUNCT_SHIFT:
                    if (code < PAL) {
                        c = PUNCT_CHARS[code];
                        current = previous;
                    } else if (code == PAL || code == TEXT_COMPACTION_MODE_LATCH) {
                        current = Pdf417Mode.ALPHA;
                    } else {
                        if (code == MODE_SHIFT_TO_BYTE_COMPACTION_MODE) {
                            result.appendChar((char) codeWordsOriginal[i]);
                        }
                        current = previous;
                    }
                    break;
                default:
                    break;
            }

            // '\0' is the no-character sentinel, so latches and shifts emit nothing here.
            if (c != '\0') {
                result.appendChar(c);
            }
        }
        // Only latches are reported back. A shift still pending after the last value is dropped,
        // so the caller resumes in the latched submode.
        return latched;
    }

    /**
     * Decodes numeric compaction codewords in groups of up to 15.
     *
     * @param codeWords codewords, the first one holding their count
     * @param firstCodeWordIndex offset to read token
     * @param result output string
     * @return next token index
     * @throws FormatException exception
     */
    public static int decodeNumericMode(int[] codeWords, int firstCodeWordIndex, DecodeResult result) throws FormatException {
        // Holds one group. The flush below resets count at every multiple of 15, so count never
        // exceeds the array size.
        int[] numericCodeWords = new int[MAX_NUMERIC_CODE_WORDS];
        boolean end = false;
        int count = 0;

        while (firstCodeWordIndex < codeWords[0] && !end) {
            int code = codeWords[firstCodeWordIndex];
            // Reaching the last codeword forces a flush of the pending digits even without a
            // terminator.
            if (firstCodeWordIndex + 1 == codeWords[0]) {
                end = true;
            }
            // Values below 900 are base-900 digits; 900 and above are control codewords.
            if (code < TEXT_COMPACTION_MODE_LATCH) {
                numericCodeWords[count] = code;
                count++;
                firstCodeWordIndex++;
            } else {
                switch (code) {
                    case TEXT_COMPACTION_MODE_LATCH:
                    case BYTE_COMPACTION_MODE_LATCH:
                    case ECI_CHARSET:
                    case 928:
                    case 922:
                    case 923:
                    case BYTE_COMPACTION_MODE_LATCH_6:
                        // Mode latches stop the loop without advancing, so the returned index
                        // points at the latch for the caller to handle.
                        end = true;
                        break;
                    default:
                        // Other control codewords, such as 902, are skipped. 902 also flushes the
                        // current group through the check below.
                        firstCodeWordIndex++;
                        break;
                }
            }

            // a full group, codeword 902 or the end flushes the pending digits
            if (count > 0 && (count % MAX_NUMERIC_CODE_WORDS == 0 || code == 902 || end)) {
                // With 17 digit codewords in a row, the first 15 are converted when count reaches
                // 15, and the last 2 at the end or at the next terminator.
                String digits = decodeBase900(count, numericCodeWords);
                ((StringBuilder) result.text).append(digits);
                count = 0;
            }
        }
        // Points past the last consumed codeword, or at the latch that ended the run.
        return firstCodeWordIndex;
    }

    /**
     * Decodes text compaction codewords, each holding two submode values.
     *
     * @param codeWords codewords, the first one holding their count
     * @param firstCodeWordIndex offset to read token
     * @param result output string
     * @return next token index
     * @throws FormatException exception
     */
    public static int decodeTextCompaction(int[] codeWords,
                                    int firstCodeWordIndex,
                                    DecodeResult result) throws FormatException {
        // two logical char by code word
        int[] subMode = new int[(codeWords[0] - firstCodeWordIndex) * 2];
        // Parallel to subMode: only positions holding 913 get a value, namely the codeword that
        // followed the 913.
        int[] codeWordsOriginal = new int[(codeWords[0] - firstCodeWordIndex) * 2];
        int subModeCount = 0;
        boolean end = false;

        // Every call starts in alpha. Across an ECI the submode carries over through
        // decodeTextMode's return value.
        Pdf417Mode current = Pdf417Mode.ALPHA;
        while (firstCodeWordIndex < codeWords[0] && !end) {
            int code = codeWords[firstCodeWordIndex];
            if (code < TEXT_COMPACTION_MODE_LATCH) {
                // Each data codeword packs two values as high*30 + low. For example, 59 gives 1
                // and 29, which in alpha is 'B' followed by a punctuation shift.
                subMode[subModeCount] = code / 30;
                subMode[subModeCount + 1] = code % 30;
                subModeCount += 2;
                firstCodeWordIndex++;
                continue;
            }
            switch (code) {
                case TEXT_COMPACTION_MODE_LATCH:
                    // 900 is stored as a single value, which decodeTextMode treats as a latch to
                    // alpha.
                    subMode[subModeCount] = TEXT_COMPACTION_MODE_LATCH;
                    subModeCount++;
                    firstCodeWordIndex++;
                    break;
                case MODE_SHIFT_TO_BYTE_COMPACTION_MODE:
                    // the next codeword is taken as the character itself
                    subMode[subModeCount] = MODE_SHIFT_TO_BYTE_COMPACTION_MODE;
                    codeWordsOriginal[subModeCount] = codeWords[firstCodeWordIndex + 1];
                    subModeCount++;
                    // Consumes both the shift codeword and the byte codeword after it.
                    firstCodeWordIndex += 2;
                    break;
                case ECI_CHARSET:
                    // Pending values are decoded before the ECI is recorded, so characters before
                    // it are appended under the earlier setting.
                    current = decodeTextMode(subMode, codeWordsOriginal, subModeCount, result, current);
                    result.setEci(codeWords[firstCodeWordIndex + 1]);
                    firstCodeWordIndex += 2;
                    // The buffers are resized for the codewords still left and refilled from
                    // position zero.
                    subMode = new int[(codeWords[0] - firstCodeWordIndex) * 2];
                    codeWordsOriginal = new int[(codeWords[0] - firstCodeWordIndex) * 2];
                    subModeCount = 0;
                    break;
                case BYTE_COMPACTION_MODE_LATCH:
                case 902:
                case 922:
                case 923:
                case BYTE_COMPACTION_MODE_LATCH_6:
                case 928:
                    // Latches to other modes end the run without consuming the codeword.
                    end = true;
                    break;
                default:
                    // Other codewords are skipped without output.
                    firstCodeWordIndex++;
                    break;
            }
        }
        // Flushes the remaining values; the returned submode is not needed after this point.
        decodeTextMode(subMode, codeWordsOriginal, subModeCount, result, current);
        return firstCodeWordIndex;
    }

    // Text compaction submode switches
    private static final int PL = 25; // latch to punctuation (from mixed)
    /**
     * TL/AS, ML/AL and PS/PAL share the values 27, 28 and 29. Which meaning applies depends on the
     * submode decodeTextMode is in.
     */
    private static final int TL = 27; // latch to lower case
    private static final int AS = 27; // alphabetic shift (from lower case)
    private static final int ML = 28; // latch to mixed
    private static final int AL = 28; // latch to alphabetic (from mixed)
    private static final int PS = 29; // punctuation shift
    private static final int PAL = 29; // latch to alphabetic (from punctuation)

    /**
     * Codewords 900 and above are mode controls, never data. 900 also appears inside subMode as a
     * latch to alpha.
     */
    private static final int TEXT_COMPACTION_MODE_LATCH = 900;
    private static final int BYTE_COMPACTION_MODE_LATCH = 901;
    private static final int MODE_SHIFT_TO_BYTE_COMPACTION_MODE = 913;
    private static final int BYTE_COMPACTION_MODE_LATCH_6 = 924;
    private static final int ECI_CHARSET = 927;

    /**
     * At most fifteen base-900 codewords per group, which keeps decodeBase900 within
     * BASE900_POWERS.
     */
    private static final int MAX_NUMERIC_CODE_WORDS = 15;
}
