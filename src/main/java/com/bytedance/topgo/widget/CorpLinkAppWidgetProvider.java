/*
 * The home-screen VPN widget. While one is placed (widgetActive), each update asks the VPN service
 * for its status through a one-shot binding (VpnWidgetServiceConnection -> requestWidgetStatus);
 * the service then draws the widget through AppWidgetHelper. MainActivity's broadcast after new
 * settings (extra key_is_otp_on) asks for the same refresh.
 */
package com.bytedance.topgo.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import unnamed.SdkUtils;
import unnamed.VpnWidgetServiceConnection;

public class CorpLinkAppWidgetProvider extends AppWidgetProvider {
    public static volatile boolean widgetActive;

    @Override
    public void onEnabled(Context context) {
        widgetActive = true;
    }

    @Override
    public void onDisabled(Context context) {
        widgetActive = false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        widgetActive = true;
        requestStatus(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.hasExtra("key_is_otp_on") && (widgetActive || AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, CorpLinkAppWidgetProvider.class)).length > 0)) {
            requestStatus(context);
        }
    }

    static void requestStatus(Context context) {
        Context app = context.getApplicationContext();
        VpnWidgetServiceConnection connection = new VpnWidgetServiceConnection(app);
        try {
            if (!app.bindService(new Intent().setClassName(app, AppWidgetHelper.VPN_SERVICE), connection, Context.BIND_AUTO_CREATE)) {
                connection.unbindSafely();
            }
        } catch (SecurityException e) {
            SdkUtils.logError("CorpLinkAppWidgetProvider", "[-] failed to bind the vpn service", e);
        }
    }
}
