/*
 * Formats bytes as lowercase hex for debug logs.
 */
package unnamed;

public final class ByteFormatUtils {
    private ByteFormatUtils() {
    }

    public static String format(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0..255, so (byte) -1 prints as ff; %02x
            // pads 0x05 to 05.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
