/*
 * Told whether the user accepted or turned down the explanation shown before a permission request.
 */
package unnamed;

public interface PermissionsListener {
    void onRationaleAccepted(int requestCode);

    void onRationaleDenied(int requestCode);
}
