/*
 * The outcome of a runtime permission request: allowed or denied.
 */
package unnamed;

public interface PermissionCallback {
    void onPermissionAllowed();

    void onPermissionDenied();
}
