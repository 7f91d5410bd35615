/*
 * A StringBuilder started with the given text (APM code).
 */
package unnamed;

public final class BuilderHelper {
    private BuilderHelper() {
    }

    public static StringBuilder of(String text) {
        return new StringBuilder(text == null ? "" : text);
    }
}
