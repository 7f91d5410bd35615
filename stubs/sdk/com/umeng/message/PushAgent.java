/*
 * Stand-in for the Umeng push SDK's entry point (vendor, not public). register() asks the push
 * service for this install's device token; the stand-in keeps one random token per install (the
 * "token" entry of the app's "push_stand_in" preferences) and hands it to the callback on a
 * background thread, as the SDK does.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.api.UPushRegisterCallback;

import java.security.SecureRandom;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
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
        }, "push-register").start();
    }
}
