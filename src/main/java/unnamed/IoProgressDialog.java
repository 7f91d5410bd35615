/*
 * The download progress dialog of the app upgrade: UpgradeWrapperActivity fills it and keeps the
 * views in binding, and writes the percentage into them as the download goes on.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class IoProgressDialog extends Dialog {
    public Activity activity;
    public ProgressDialogViews binding;

    public IoProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
