/*
 * Static wrappers over platform calls for notification channels, notification builders, job
 * services and receivers, with channel ids kept as string constants. The ids tie the pieces
 * together. "vpn_connection" serves both the VPN channel and its builder, "vpn_channel_id1" the
 * alert channel and setVpnAlertChannelId, and "upush_default" the push channel and its lookup.
 * Sound, light and vibration settings on a channel take effect only if they are applied before the
 * channel is registered with NotificationManager.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import sdk.core.receiver.internal.LocalReceiver;

public abstract class NotificationHelper {
    public static Notification.Builder createNotificationBuilder(Context context, String channel) {
        return new Notification.Builder(context, channel);
    }

    public static Notification.Builder createVpnNotificationBuilder(Context context) {
        return new Notification.Builder(context, "vpn_connection");
    }

    public static NotificationChannel createVpnNotificationChannel(String name) {
        // Importance is passed as a raw int. The VPN, alert, silence and default push channels
        // each use a different level.
        return new NotificationChannel("vpn_connection", name, 2);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void setDefaultSound(NotificationChannel channel) {
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static NotificationChannel createVpnAlertChannel() {
        return new NotificationChannel("vpn_channel_id1", "vpn_channel_name1", 4);
    }

    public static NotificationChannel getPushDefaultChannel(NotificationManager manager) {
        // Returns null when no channel with this id has been registered yet, for example before
        // the result of createPushDefaultChannel is registered.
        return manager.getNotificationChannel("upush_default");
    }

    public static NotificationChannel createPushSilenceChannel(String name) {
        return new NotificationChannel("upush_silence", name, 1);
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static IBinder getEngineBinder(android.app.job.JobServiceEngine impl) {
        return impl.getBinder();
    }

    public static void setVpnAlertChannelId(Notification.Builder builder) {
        builder.setChannelId("vpn_channel_id1");
    }

    public static void disableSound(NotificationChannel channel) {
        // Passing null for both the sound and its attributes leaves the channel silent.
        channel.setSound(null, null);
    }

    public static void setSound(NotificationChannel channel, Uri uri) {
        channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
    }

    public static void registerNotExportedReceiver(Context context, LocalReceiver receiver, IntentFilter filter) {
        // 4 is Context.RECEIVER_NOT_EXPORTED
        context.registerReceiver(receiver, filter, 4);
    }

    public static NotificationChannel createPushDefaultChannel(String name) {
        return new NotificationChannel("upush_default", name, 3);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }
}
