/*
 * The activity a permission is asked from: shouldShowRationale is false for a permission the user
 * refused for good (or that was never asked for), true while it may still be asked for with a reason.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

public final class PermissionHost {
    private final Activity activity;

    private PermissionHost(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHost of(Activity activity) {
        return new PermissionHost(activity);
    }

    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    public boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
