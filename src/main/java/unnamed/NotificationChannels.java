/*
 * Registers the app's two VPN notification channels (the ongoing connection channel and the alert
 * channel) before a VPN notification is posted; registering an existing channel again only
 * updates its name.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bytedance.topgo.TopGoApplication;
import com.volcengine.corplink.R;

public final class NotificationChannels {
    private NotificationChannels() {
    }

    public static void prepare() {
        Context context = TopGoApplication.instance;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(NotificationHelper.createVpnNotificationChannel(context.getString(R.string.home_fp_vpn_title)));
        manager.createNotificationChannel(NotificationHelper.createVpnAlertChannel());
    }
}
