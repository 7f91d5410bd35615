/*
 * Holds the APM service's state (ApmState) for the process.
 */
package unnamed;

public final class ApmRuntime {
    public static final ApmState state = new ApmState();

    private ApmRuntime() {
    }
}
