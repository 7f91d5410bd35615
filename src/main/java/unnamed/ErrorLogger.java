/*
 * Reports an unexpected error at the calling place: the error log gets a line with the caller's
 * stack, so the place can be found.
 */
package unnamed;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void report() {
        SdkUtils.logError("ErrorLogger", "unexpected error", new Throwable("reported here"));
    }
}
