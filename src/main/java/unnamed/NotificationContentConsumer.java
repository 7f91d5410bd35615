/*
 * Applies the upgrade-in-progress notification settings to a NotificationCompat.Builder passed to
 * accept, using the content text given at construction. Both mode values produce the same
 * settings.
 */
package unnamed;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Consumer;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.service.UpgradeVersionService;
import com.volcengine.corplink.R;

public final class NotificationContentConsumer implements Consumer {
    public final String contentText;
    public final int mode;

    public NotificationContentConsumer(String contentText, int mode) {
        this.mode = mode;
        this.contentText = contentText;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            // The accepted object must be a NotificationCompat.Builder; any other type fails the
            // cast.
            case 0:
                NotificationCompat.Builder builder = (NotificationCompat.Builder) obj;
                int i = UpgradeVersionService.notificationId;
                // Priority -1 is NotificationCompat.PRIORITY_LOW. The title comes from the
                // upgrade_ing string through the application instance, and no content intent is
                // attached.
                builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(TopGoApplication.instance.getString(R.string.upgrade_ing)).setContentText(this.contentText).setPriority(NotificationCompat.PRIORITY_LOW).setContentIntent(null).setAutoCancel(true);
                return;
            default:
                NotificationCompat.Builder builder2 = (NotificationCompat.Builder) obj;
                int i2 = UpgradeVersionService.notificationId;
                builder2.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(TopGoApplication.instance.getString(R.string.upgrade_ing)).setContentText(this.contentText).setPriority(NotificationCompat.PRIORITY_LOW).setContentIntent(null).setAutoCancel(true);
                return;
        }
    }
}
