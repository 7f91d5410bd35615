/*
 * The application: keeps the static handles that the rest of the app reads (instance, appContext)
 * and registers itself for the activity lifecycle callbacks that BaseApplication counts.
 */
package com.bytedance.topgo;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import unnamed.BaseApplication;
import unnamed.DeviceUtils;

public class TopGoApplication extends BaseApplication {
    public static TopGoApplication instance;
    public static Context appContext;

    /** This device's id (DeviceUtils.getDeviceId), set at start. */
    public static String deviceId;
    /** The app's own files folder (log zips go to its "fbdir"). */
    public static File appDir;
    /** The app's name as the launcher shows it. */
    public static String appLabel;
    /** The User-Agent header the app sends on its API calls. */
    public static String userAgent;
    /** When a sign-in code was last sent by SMS / by e-mail (ms), so the resend countdown goes on. */
    public static long lastMobileCodeSentAt;
    public static long lastEmailCodeSentAt;
    /** Host last used for the company server; TopGoHost.getVpnDomain reads it. */
    public static String currentHost;
    /** The client id the CAS sign-in's web pages get their sub-ticket under (with "-n"): this device's id. */
    public static String clientIdPrefix;

    /** Turned on once a signed-in session wants the server's websocket; BaseApplication reads it. */
    public boolean webSocketEnabled;

    /** True in the app's main process (false in the VPN service's process); set in onCreate. */
    public boolean isMainProcess = true;

    private static final Gson gson = new Gson();

    private com.bytedance.fido_sdk.transports.android.CredentialStorage credentialStorage;

    /** Where the on-device passkeys are recorded (PasskeyViewmodel's PlatformAuthApi). */
    public synchronized com.bytedance.fido_sdk.transports.android.CredentialStorage getCredentialStorage() {
        if (credentialStorage == null) {
            credentialStorage = new com.bytedance.fido_sdk.transports.android.CredentialStorage(this, "fido_credentials");
        }
        return credentialStorage;
    }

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
        String processName = unnamed.ProcessUtils.getProcessName(this);
        isMainProcess = processName == null || processName.equals(getPackageName());
        unnamed.GLogger.context = appContext;
        unnamed.AppContextHolder.context = appContext;
        MMKV.initialize(this);
        appDir = getFilesDir();
        appLabel = String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
        deviceId = DeviceUtils.getDeviceId(this);
        clientIdPrefix = deviceId;
        userAgent = buildUserAgent();
        registerActivityLifecycleCallbacks(this);
        if (isMainProcess) {
            recordCrashes();
        }
    }

    private static boolean crashRecorderInstalled;

    /**
     * Counts each uncaught crash in the crash-record store (CrashRecordHolder.recordCrash), then
     * lets the handler there was go on; the next start opens safe mode (SplashActivity).
     */
    private static synchronized void recordCrashes() {
        if (crashRecorderInstalled) {
            return;
        }
        crashRecorderInstalled = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                new unnamed.CrashRecordHolder(unnamed.CrashRecordCache.INSTANCE.get().mmkv).recordCrash(thread, error);
            } catch (Throwable ignored) {
                // the crash itself goes on below
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            } else {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                error.printStackTrace();
            }
        });
    }

    private String buildUserAgent() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep it empty
        }
        return "SecureAccess/" + version + " " + System.getProperty("http.agent", "");
    }
}
