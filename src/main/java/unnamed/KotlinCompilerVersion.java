/*
 * Shared string-building helper: appends the two parts to the builder and returns the text.
 */
package unnamed;

public final class KotlinCompilerVersion {
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
