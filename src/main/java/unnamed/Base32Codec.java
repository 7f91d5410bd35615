/*
 * RFC 4648 Base32 (alphabet A-Z2-7, '=' padding), as otpauth secrets are written. DEFAULT holds the
 * alphabet that encoders read (bitsPerChar, mask, chars); decode takes upper-case text padded to a
 * multiple of 8 characters and throws IllegalArgumentException on any other input.
 */
package unnamed;

public final class Base32Codec {
    public static final Base32Codec DEFAULT = new Base32Codec("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray());

    public final char[] chars;
    public final int bitsPerChar;
    public final int mask;
    private final byte[] decodabet = new byte[128];

    private Base32Codec(char[] chars) {
        this.chars = chars;
        this.bitsPerChar = Integer.numberOfTrailingZeros(chars.length);
        this.mask = chars.length - 1;
        java.util.Arrays.fill(decodabet, (byte) -1);
        for (int i = 0; i < chars.length; i++) {
            decodabet[chars[i]] = (byte) i;
        }
    }

    public static byte[] decode(String text) {
        return DEFAULT.decodeChecked(text);
    }

    private byte[] decodeChecked(String text) {
        if (text.length() % 8 != 0) {
            throw new IllegalArgumentException("Invalid input length " + text.length());
        }
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '=') {
            end--;
        }
        // At most 6 padding characters, and only where a whole number of bytes ends.
        int padding = text.length() - end;
        if (padding == 2 || padding == 5 || padding == 7 || padding > 6) {
            throw new IllegalArgumentException("Invalid padding of " + padding);
        }
        byte[] out = new byte[end * bitsPerChar / 8];
        int buffer = 0;
        int bits = 0;
        int pos = 0;
        for (int i = 0; i < end; i++) {
            char c = text.charAt(i);
            int value = c < 128 ? decodabet[c] : -1;
            if (value < 0) {
                throw new IllegalArgumentException("Unrecognized character: " + c);
            }
            buffer = (buffer << bitsPerChar) | value;
            bits += bitsPerChar;
            if (bits >= 8) {
                bits -= 8;
                out[pos++] = (byte) (buffer >> bits);
            }
        }
        return out;
    }
}
