/*
 * The log tag of the app's APM code.
 */
package unnamed;

public final class ApmLog {
    public static final String TAG = "APM-SDK";

    private ApmLog() {
    }
}
