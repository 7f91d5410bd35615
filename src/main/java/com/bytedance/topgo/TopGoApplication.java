/*
 * The application: keeps the static handles that the rest of the app reads (instance, appContext)
 * and registers itself for the activity lifecycle callbacks that BaseApplication counts.
 */
package com.bytedance.topgo;

import android.content.Context;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import unnamed.BaseApplication;

public class TopGoApplication extends BaseApplication {
    public static TopGoApplication instance;
    public static Context appContext;

    /** Turned on once a signed-in session wants the server's websocket; BaseApplication reads it. */
    public boolean webSocketEnabled;

    private static final Gson gson = new Gson();

    /** The one Gson the app parses and writes its JSON with. */
    public static Gson getGson() {
        return gson;
    }

    public static TopGoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        MMKV.initialize(this);
        registerActivityLifecycleCallbacks(this);
    }
}
