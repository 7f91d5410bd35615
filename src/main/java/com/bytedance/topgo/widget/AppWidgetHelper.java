/*
 * The home-screen VPN widget's views, drawn by the VPN service: WgaVpnService sets context (itself)
 * and vpnManager in onCreate and calls updateWidget on every connection change. The widget shows
 * the VPN status and one button that connects (service command 256) or disconnects (257); a tap on
 * the rest opens the app. onActionFailed: a widget connect or disconnect did not go through, which
 * the status line says until the next update.
 */
package com.bytedance.topgo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.bytedance.topgo.base.vpn.ConnStatus;
import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.volcengine.corplink.R;

import unnamed.SdkUtils;

public class AppWidgetHelper {
    /** The VPN service, whose commands the widget's button sends. */
    static final String VPN_SERVICE = com.bytedance.topgo.base.vpn.WgaVpnService.class.getName();

    public Context context;
    public VpnManager vpnManager;
    private boolean actionFailed;

    public void updateWidget() {
        Context context = this.context;
        if (context == null) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, CorpLinkAppWidgetProvider.class);
        if (manager == null || manager.getAppWidgetIds(provider).length == 0) {
            return;
        }
        ConnStatus status = null;
        try {
            VpnInfoBean bean = vpnManager == null ? null : vpnManager.getVpnStatus();
            status = bean == null || bean.getEntity() == null ? null : bean.getEntity().getStatus();
        } catch (Exception e) {
            SdkUtils.logError("AppWidgetHelper", "[-] failed to read the vpn status", e);
        }
        boolean connected = status == ConnStatus.ConnStatusSuccess;
        int statusText = connected ? R.string.connected : actionFailed ? R.string.connectedFail : R.string.not_connect;
        actionFailed = false;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_vpn);
        views.setTextViewText(R.id.widget_vpn_status, context.getString(statusText));
        views.setTextViewText(R.id.widget_vpn_button, context.getString(connected ? R.string.widget_vpn_disconnect : R.string.widget_vpn_connect));
        views.setOnClickPendingIntent(R.id.widget_vpn_button, command(context, connected ? 257 : 256));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            views.setOnClickPendingIntent(R.id.widget_vpn_root, PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.updateAppWidget(provider, views);
    }

    public void onActionFailed() {
        actionFailed = true;
        updateWidget();
    }

    /** Starts the VPN service with key_set_vpn_cmd = [cmd]; it goes to the foreground for it. */
    private static PendingIntent command(Context context, int cmd) {
        Intent intent = new Intent().setClassName(context, VPN_SERVICE).putExtra("key_set_vpn_cmd", cmd);
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.getForegroundService(context, cmd, intent, flags)
                : PendingIntent.getService(context, cmd, intent, flags);
    }
}
