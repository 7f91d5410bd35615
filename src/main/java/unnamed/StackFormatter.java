/*
 * Formats stack frames for crash and ANR reports, one "at frame" line each.
 */
package unnamed;

public final class StackFormatter {
    private StackFormatter() {
    }

    public static String format(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            for (StackTraceElement element : elements) {
                appendElement(element, sb);
            }
        }
        return sb.toString();
    }

    public static void appendElement(StackTraceElement element, StringBuilder sb) {
        sb.append("  at ").append(element).append('\n');
    }
}
