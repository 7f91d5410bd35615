/*
 * Stand-in for the Umeng push SDK's entry point (vendor, not public). register() asks the push
 * service for this install's device token; the stand-in keeps one random token per install (the
 * "token" entry of the app's "push_stand_in" preferences) and hands it to the callback on a
 * background thread, as the SDK does.
 *
 * Delivery: the push service here is the stand-in back-end's (stubs/server PushRoutes), on the
 * company server the app is signed in to (the "host" entry of "push_stand_in" points elsewhere).
 * Once registered, the stand-in pulls the messages queued for its token every second and shows each
 * as a notification whose tap opens MfrMessageActivity with the message JSON (extra "body"), as a
 * phone maker's push channel does. It stops pulling when the service cannot be reached; the next
 * register starts it again.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bytedance.topgo.network.TopGoHost;
import com.bytedance.topgo.push.MfrMessageActivity;
import com.umeng.message.api.UPushRegisterCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class PushAgent {
    private static final String CHANNEL = "push_stand_in";
    private static PushAgent instance;
    private final Context context;
    private Thread puller;
    private int notificationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        new Thread(() -> {
            SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                byte[] bytes = new byte[22];
                new SecureRandom().nextBytes(bytes);
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    sb.append(String.format("%02x", b));
                }
                token = sb.toString();
                prefs.edit().putString("token", token).apply();
            }
            callback.onSuccess(token);
            startPulling(prefs.getString("host", TopGoHost.getOnlineHost()), token);
        }, "push-register").start();
    }

    private synchronized void startPulling(String host, String token) {
        if ((puller != null && puller.isAlive()) || host == null || host.isEmpty()) {
            return;
        }
        puller = new Thread(() -> {
            try {
                URL url = new URL(host + "/push/pull?token=" + URLEncoder.encode(token, "UTF-8"));
                while (true) {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        JSONArray messages = new JSONObject(out.toString("UTF-8")).optJSONArray("data");
                        for (int i = 0; messages != null && i < messages.length(); i++) {
                            show(messages.getJSONObject(i));
                        }
                    } finally {
                        connection.disconnect();
                    }
                    Thread.sleep(1000);
                }
            } catch (Exception stopped) {
                // the push service is gone (or the thread was stopped): no more deliveries
            }
        }, "push-pull");
        puller.setDaemon(true);
        puller.start();
    }

    private void show(JSONObject message) {
        JSONObject body = message.optJSONObject("body");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(context, MfrMessageActivity.class)
                .putExtra(MfrMessageActivity.EXTRA_BODY, message.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = ++notificationId;
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(com.volcengine.corplink.R.mipmap.ic_launcher)
                .setContentTitle(body == null ? "" : body.optString("title"))
                .setContentText(body == null ? "" : body.optString("text"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        manager.notify(CHANNEL, id, notification);
    }
}
