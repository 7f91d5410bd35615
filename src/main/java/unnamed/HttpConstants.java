/*
 * HTTP constants of the APM code.
 */
package unnamed;

public final class HttpConstants {
    public static final String DEFAULT_CHARSET = "UTF-8";

    private HttpConstants() {
    }
}
