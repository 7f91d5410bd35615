/*
 * Shows the upgrade-download-started toast every time the dialog it is attached to is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

import com.volcengine.corplink.R;

public final class UpgradeDismissListener implements DialogInterface.OnDismissListener {
    public UpgradeDismissListener() {
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        ToastUtils.show(R.string.upgrade_download_start);
    }
}
