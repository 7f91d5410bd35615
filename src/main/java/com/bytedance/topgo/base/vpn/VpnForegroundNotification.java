/*
 * Keeps a VPN service in the foreground with an ongoing notification that shows the connection
 * state. enter posts the notification through startForeground and sets active, connected replaces
 * its text under the same id, and leave removes it. All three are synchronized and share the
 * active flag, so calls made while it is in the wrong state return early. The NotificationManager
 * is taken from notificationsDelegate on first use.
 */
package com.bytedance.topgo.base.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.StringRes;

import com.bytedance.topgo.activity.MainActivity;
import com.volcengine.corplink.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.LazyKt;
import unnamed.NotificationChannels;
import unnamed.NotificationHelper;
import unnamed.NotificationManagerLambda;
import kotlin.Lazy;
import unnamed.SdkUtils;

public final class VpnForegroundNotification {
    private final Service service;
    private final int id;
    private final Lazy notificationsDelegate;
    /**
     * True between a successful enter and a successful leave.
     */
    private boolean active;
    @Deprecated
    public static final String CHANNEL = "vpn_connection";
    private static final Companion Companion = new Companion(null);

    private final NotificationManager getNotifications() {
        return (NotificationManager) this.notificationsDelegate.getValue();
    }

    public VpnForegroundNotification(Service service, int id) {
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
        this.id = id;
        this.notificationsDelegate = LazyKt.lazy(new NotificationManagerLambda(this, 4));
    }

    /**
     * Static route to the system NotificationManager of this notification's service.
     */
    public static NotificationManager getNotificationManager(VpnForegroundNotification notification) {
        return getNotifications$lambda$0(notification);
    }

    /**
     * Builds an ongoing notification whose tap opens MainActivity; the PendingIntent is immutable
     * and, with request code 0, updates an existing matching one.
     */
    private final Notification build(@StringRes int stateText) {
        Notification.Builder builder;
        // 26及以上使用通知渠道构建，以下使用旧的构造方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          builder = NotificationHelper.createVpnNotificationBuilder(this.service);
        } else {
          builder = new Notification.Builder(service);
        }
        Notification n = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(this.service.getString(R.string.home_fp_vpn_title))
                .setContentText(this.service.getString(stateText))
                .setContentIntent(PendingIntent.getActivity(this.service, 0, new Intent(this.service, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
        Intrinsics.checkNotNullExpressionValue(n, "build(...)");
        return n;
    }

    /**
     * Reusing this.id makes notify replace the foreground notification instead of adding a second
     * one; failures are logged, not thrown.
     */
    public final synchronized void connected() {
        if (!this.active) {
            return;
        }
        try {
            getNotifications().notify(this.id, build(R.string.connected));
        } catch (RuntimeException e) {
            SdkUtils.logError(this.service.getClass().getSimpleName(), "foreground notification update failed", e);
        }
    }

    private static final NotificationManager getNotifications$lambda$0(VpnForegroundNotification notification) {
        return notification.service.getSystemService(NotificationManager.class);
    }

    /**
     * Returns true at once if already active. On API 26 and above the channel is created before
     * startForeground, so it exists when the notification is posted. If startForeground throws,
     * active stays false and false is returned, so a later call can try again.
     */
    public final synchronized boolean enter(@StringRes int stateText) {
        if (this.active) {
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notifications = getNotifications();
                NotificationChannels.prepare();
                notifications.createNotificationChannel(NotificationHelper.createVpnNotificationChannel(this.service.getString(R.string.home_fp_vpn_title)));
            }
            this.service.startForeground(this.id, build(stateText));
            this.active = true;
            return true;
        } catch (RuntimeException e) {
            SdkUtils.logError(this.service.getClass().getSimpleName(), "startForeground failed", e);
            return false;
        }
    }

    /**
     * stopForeground(1) is STOP_FOREGROUND_REMOVE, so the notification goes too; active is cleared
     * only when the call succeeds, so a failed stop can be retried.
     */
    public final synchronized void leave() {
        if (!this.active) {
            return;
        }
        try {
            this.service.stopForeground(1);
            this.active = false;
        } catch (RuntimeException e) {
            SdkUtils.logError(this.service.getClass().getSimpleName(), "stopForeground failed", e);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
