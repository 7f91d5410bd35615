/*
 * Main-thread steps of the safe-mode update download. Kind 7: the download failed (localUri is
 * where it was going): the progress dialog closes and the screen says the update could not be
 * downloaded.
 */
package unnamed;

import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.safemode.SafeModeActivity;
import com.volcengine.corplink.R;

public final class IndexedActionRunnable implements Runnable {
    private final int kind;
    private final String localUri;
    private final SafeModeActivity activity;
    private final VpnSettingBean setting;

    public IndexedActionRunnable(int kind, String localUri, SafeModeActivity activity, VpnSettingBean setting) {
        this.kind = kind;
        this.localUri = localUri;
        this.activity = activity;
        this.setting = setting;
    }

    @Override
    public void run() {
        if (kind == 7) {
            SdkUtils.logInfo("SafeModeActivity", "update download failed: " + localUri);
            IoProgressDialog dialog = activity.getMProgressDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtils.show(R.string.upgrade_fail);
        }
    }
}
