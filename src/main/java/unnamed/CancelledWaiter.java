/*
 * The final state of a CredentialHandler whose wait was cancelled, with the cancellation cause
 * (null for a plain cancel).
 */
package unnamed;

public class CancelledWaiter {
    public final Throwable cause;

    public CancelledWaiter(Throwable cause) {
        this.cause = cause;
    }
}
