/*
 * Outcome of a password change for AccountViewModel.passwordChangeResult: success, or the message
 * the password page shows on the new-password field.
 */
package unnamed;

public final class PasswordChangeResult {
    public final boolean success;
    public final String message;

    public PasswordChangeResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
