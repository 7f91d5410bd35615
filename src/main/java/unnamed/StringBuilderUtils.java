/*
 * Small StringBuilder helpers the generated toString and cache-key code calls.
 */
package unnamed;

public final class StringBuilderUtils {
    private StringBuilderUtils() {
    }

    /** Appends the last value and the closing character, then returns the text. */
    public static String appendAndClose(StringBuilder sb, Object value, char close) {
        return sb.append(value).append(close).toString();
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }
}
