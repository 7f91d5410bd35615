/*
 * Where the APM code's exception reports go. The vendor APM service is not part of this build, so
 * a report is written to the app's log (tag APM-SDK), core reports as errors.
 */
package unnamed;

public final class ApmDispatcher {
    private static final ApmDispatcher INSTANCE = new ApmDispatcher();

    private ApmDispatcher() {
    }

    public static ApmDispatcher getInstance() {
        return INSTANCE;
    }

    public void report(String json, String message, boolean core) {
        if (core) {
            SdkUtils.logError(ApmLog.TAG, "exception report: " + message + " " + json, null);
        } else {
            SdkUtils.logInfo(ApmLog.TAG, "exception report: " + message + " " + json);
        }
    }
}
