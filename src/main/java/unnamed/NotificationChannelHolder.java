/*
 * Creates one shared holder when the class loads. On API 26 and above it builds a notification
 * channel, passing the application's package name as both arguments. Below 26 the channel stays
 * null, since notification channels do not exist there. The application instance must be set
 * before this class is first touched.
 */
package unnamed;

import android.app.NotificationChannel;
import android.os.Build;

import com.bytedance.topgo.TopGoApplication;

public final class NotificationChannelHolder {
    public static final NotificationChannelHolder INSTANCE;

    public NotificationChannel channel;

    static {
        String channelId = TopGoApplication.instance.getPackageName();
        String channelName = TopGoApplication.instance.getPackageName();
        NotificationChannelHolder notificationChannelHolder = new NotificationChannelHolder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelHolder.channel = NotificationUtils.createChannel(channelId, channelName);
        }
        INSTANCE = notificationChannelHolder;
    }
}
