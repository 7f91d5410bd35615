/*
 * String building shorthands of the APM code.
 */
package unnamed;

public final class StringHelper {
    private StringHelper() {
    }

    /**
     * Java string concatenation turns a null argument into the text "null", so concat(null, "a",
     * "b") gives "nullab".
     */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * The builder is returned open so that callers can keep appending to it.
     */
    public static StringBuilder startBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
