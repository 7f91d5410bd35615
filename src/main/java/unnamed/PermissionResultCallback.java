/*
 * Adds separate granted and denied callbacks, each taking an int and a list, to the platform
 * permission-result callback.
 */
package unnamed;

import androidx.core.app.ActivityCompat;

import java.util.List;

public interface PermissionResultCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
    void onPermissionsDenied(int requestCode, List<String> perms);

    void onPermissionsGranted(int requestCode, List<String> perms);
}
