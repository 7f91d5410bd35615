/*
 * The state marker of a wait that is still active (CredentialHandler.state).
 */
package unnamed;

public final class SentinelHolder {
    public static final DispatcherType value = new DispatcherType("Active");
}
