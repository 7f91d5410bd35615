/*
 * Runs the platform VPN service: it owns a VpnManagerImpl, holds a foreground notification through
 * VpnForegroundNotification, and keeps the home-screen widget in step through AppWidgetHelper.
 * onCreate builds the manager with a ConnectStatusListener whose callbacks enter, leave or update
 * the foreground state and refresh the widget. It also registers a screen receiver and a
 * network-status listener, and onDestroy and onRevoke undo these through ServiceStepTask cleanup
 * steps. onStartCommand reads an integer command extra and a string action extra, and doAction
 * dispatches connect, disconnect, reload or full process shutdown from them. Network changes
 * trigger a DNS check and a reconnect retry, and onBind hands out the manager itself as the
 * binder.
 */
package com.bytedance.topgo.base.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bytedance.topgo.activity.MainActivity;
import com.bytedance.topgo.base.vpn.mfa.WidgetVpnAuthPrompt;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnReportBean;
import com.bytedance.topgo.utils.NetworkUtils;
import com.bytedance.topgo.utils.http.HttpsClientUtil;
import com.bytedance.topgo.widget.AppWidgetHelper;
import com.bytedance.topgo.widget.WidgetConnectTask;
import com.volcengine.corplink.R;

import java.util.Objects;

import unnamed.AppConfig;
import unnamed.BackgroundTask;
import unnamed.NetworkStatusListener;
import unnamed.NotificationChannels;
import unnamed.NotificationHelper;
import unnamed.SdkUtils;
import unnamed.ServiceStepTask;
import unnamed.StateMarkers;
import unnamed.TimeoutScheduler;
import unnamed.ToastTask;

import wireguard.Wireguard;

public class WgaVpnService extends VpnService implements NetworkStatusListener {

    private static String logTag = "WgaVpnService";
    /**
     * Possible values of the PARAM_ACTION string extra; doAction only has branches for DISCONNECT
     * and RELOAD.
     */
    public static final String ACTION_CONNECT   = "com.example.android.toyvpn.START";
    public static final String ACTION_DISCONNECT = "com.example.android.toyvpn.STOP";
    public static final String ACTION_RELOAD   = "com.example.android.toyvpn.RELOAD";
    public static final String PARAM_ACTION     = "action";
    /**
     * Drives the foreground notification (id 110) through enter, connected and leave;
     * onStartCommand and the connect callbacks share it.
     */
    private VpnForegroundNotification foreground;
    /**
     * The PendingIntent behind the auth-prompt notification (id 112); it is kept so
     * clearWidgetAuthPromptNow can cancel it together with the notification.
     */
    private PendingIntent widgetAuthIntent;

    /**
     * Created during construction, so the ServiceStepTask steps posted here run on the looper of
     * the thread that built the service, after the posting call returns.
     */
    private final Handler mHandler        = new Handler();
    /**
     * Assigned in onCreate; onBind, doAction and doRefreshWidgetAuthPrompt cast it to
     * VpnManagerImpl.
     */
    public VpnManager     mVpnManager;
    /**
     * Created lazily on the first onConnected that sees a connected tunnel, then reused.
     */
    private LocalOperator mLocalOperator;

    /**
     * Set in onCreate and nulled by unregisterScreenReceiver, so the receiver is unregistered at
     * most once.
     */
    private BroadcastReceiver screenReceiver;
    public AppWidgetHelper myAppWidgetHelper;

    /**
     * Opens MainActivity; built in onCreate only when still null.
     */
    private PendingIntent            mConfigureIntent;

    /**
     * The foreground notification uses id 110, distinct from the auth prompt's 112, so posting one
     * never replaces the other.
     */
    public WgaVpnService() {
        this.foreground = new VpnForegroundNotification(this, 110);
    }

    // Static entry points for the task classes that run the private steps below.
    public static void callRefreshWidgetAuthPrompt(WgaVpnService service) {
        service.doRefreshWidgetAuthPrompt();
    }

    public static void callUnregisterScreenReceiver(WgaVpnService service) {
        service.unregisterScreenReceiver();
    }

    public static void callReleaseServiceResources(WgaVpnService service) {
        service.doReleaseServiceResources();
    }

    public static void callReConnectVpn(VpnInfoBean vpnInfoBean, WgaVpnService service) {
        service.doReConnectVpn(vpnInfoBean);
    }

    public static void callClearWidgetAuthPromptNow(WgaVpnService service) {
        service.clearWidgetAuthPromptNow();
    }

    /**
     * Runs synchronously, unlike clearWidgetAuthPrompt, which posts a step to mHandler. It removes
     * notification 112, cancels its PendingIntent, drops the reference and refreshes the widget.
     */
    private void clearWidgetAuthPromptNow() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(112);
        PendingIntent pendingIntent = this.widgetAuthIntent;
        if (pendingIntent != null) {
            // Cancelling the intent as well as the notification means a stale copy of the prompt
            // can no longer launch the auth screen.
            pendingIntent.cancel();
        }
        this.widgetAuthIntent = null;
        AppWidgetHelper appWidgetHelper = this.myAppWidgetHelper;
        if (appWidgetHelper != null) {
            appWidgetHelper.updateWidget();
        }
    }

    /**
     * Uses the static VpnManagerImpl.gVpnManager, not mVpnManager, and disconnects only when the
     * status is ConnStatusSuccess. Any failure is logged and not rethrown, so callers in
     * finally-style teardown keep going.
     */
    private void disconnectVpn() {
        if (VpnManagerImpl.gVpnManager != null) {
            try {
                VpnInfoBean vpnStatus = VpnManagerImpl.gVpnManager.getVpnStatus();
                if (vpnStatus != null && vpnStatus.getEntity() != null && ConnStatus.ConnStatusSuccess == vpnStatus.getEntity().getStatus()) {
                    VpnManagerImpl.gVpnManager.disconnectVpn(null);
                }
            } catch (Exception e) {
                SdkUtils.logError(logTag, "onDestroy : failed to close vpn", e);
            }
        }
    }

    /**
     * Handles two independent inputs in order: first the string action, then the integer command.
     * A DISCONNECT action ends the whole process, so its command is never examined. RELOAD
     * rebuilds the AppConfig singleton and clears any pending widget action and prompt. Command
     * 256 starts a widget connect, command 257 disconnects through the widget helper's manager,
     * and any other value, including -1 for a missing extra, only gets logged. A null intent does
     * nothing at all.
     */
    private void doAction(Intent intent, int requestValue) {
        if (intent != null) {
            String action = intent.getStringExtra(PARAM_ACTION);
            SdkUtils.logInfo(logTag, "doAction = " + action);
            if (ACTION_DISCONNECT.equals(action)) {
                ((VpnManagerImpl) this.mVpnManager).clearWidgetAction();
                clearWidgetAuthPromptNow();
                stopSelf();
                // Killing the process ends execution here; the widget action and prompt are
                // cleared first because nothing after this line runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else if (ACTION_RELOAD.equals(action)) {
                AppConfig.getInstance();
                AppConfig.reset();
                AppConfig.getInstance().reload();
                ((VpnManagerImpl) this.mVpnManager).clearWidgetAction();
                clearWidgetAuthPromptNow();
            }
            SdkUtils.logInfo(logTag, "cmd = " + requestValue);
            if (requestValue != 256) {
                if (requestValue == 257) {
                    AppWidgetHelper appWidgetHelper = this.myAppWidgetHelper;
                    VpnManager vpnManager = appWidgetHelper.vpnManager;
                    Objects.toString(vpnManager);
                    SdkUtils.bracketTag("b");
                    if (vpnManager != null) {
                        try {
                            // Only a thrown exception reports failure to the widget helper; a
                            // normal return leaves the widget as it is here.
                            vpnManager.disconnectVpn(null);
                        } catch (Exception e) {
                            SdkUtils.logError("b", "[-] failed to doDisconnect", e);
                            appWidgetHelper.onActionFailed();
                        }
                    }
                    return;
                }
                return;
            }
            AppWidgetHelper appWidgetHelper = this.myAppWidgetHelper;
            Context context = appWidgetHelper.context;
            // prepare returns a non-null Intent when the user has not yet granted VPN consent. A
            // widget cannot show that dialog, so the code shows a toast and marks the action
            // failed instead of connecting.
            if (VpnService.prepare(context) != null) {
                String message = context.getString(R.string.widget_has_not_vpn_permission);
                TimeoutScheduler.post(new ToastTask(message, Toast.LENGTH_SHORT));
                appWidgetHelper.onActionFailed();
                return;
            }
            // The connect runs as a WidgetConnectTask through TimeoutScheduler rather than inline
            // in onStartCommand.
            TimeoutScheduler.execute(new WidgetConnectTask(appWidgetHelper));
        }
    }

    /**
     * Runs as a step posted by refreshWidgetAuthPrompt. With no pending widget action id it clears
     * the prompt. Otherwise it posts auto-cancelling notification 112, whose tap opens
     * WidgetVpnAuthPrompt for that action id.
     */
    private void doRefreshWidgetAuthPrompt() {
        String currentWidgetActionId = ((VpnManagerImpl) this.mVpnManager).currentWidgetActionId();
        if (currentWidgetActionId == null) {
            clearWidgetAuthPrompt();
            return;
        }
        PendingIntent pendingIntentCreate = WidgetVpnAuthPrompt.pendingIntent(this, currentWidgetActionId);
        // Stored before the notification is built, so clearWidgetAuthPromptNow can cancel the
        // intent even if building or posting the notification throws.
        this.widgetAuthIntent = pendingIntentCreate;
        try {
            Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.vpn_mfa_required_title)).setContentText(getString(R.string.vpn_mfa_open_app)).setContentIntent(pendingIntentCreate).setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From API 26 a notification needs a channel, so the VPN channel is created and set on
            // the builder first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannels.prepare();
                notificationManager.createNotificationChannel(NotificationHelper.createVpnAlertChannel());
                NotificationHelper.setVpnAlertChannelId(builder);
            }
            notificationManager.notify(112, builder.build());
        } catch (Exception e) {
        }
        // Runs whether or not posting the notification succeeded.
        myAppWidgetHelper.updateWidget();
    }

    /**
     * Any RemoteException from the manager is printed and swallowed, so callers never see a
     * reconnect failure.
     */
    private void doReConnectVpn(VpnInfoBean vpnInfoBean) {
        try {
            this.mVpnManager.reConnectVpn(vpnInfoBean);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the network-status listener that onCreate registers.
     */
    private void doReleaseServiceResources() {
        NetworkUtils.unregisterNetworkStatusChangedNotIgnoreSameListener(this);
    }

    /**
     * Runs three ServiceStepTask steps in a fixed order; runCleanupSteps keeps one failing step
     * from skipping the others.
     */
    private void releaseServiceResources() {
        runCleanupSteps(new ServiceStepTask(this, 2), new ServiceStepTask(this, 3), new ServiceStepTask(this, 4));
    }

    /**
     * Runs each runnable in array order and swallows its exception, so every step gets its turn.
     * An empty array does nothing.
     */
    public static void runCleanupSteps(Runnable... runnableArr) {
        for (Runnable runnable : runnableArr) {
            try {
                runnable.run();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The field is nulled before unregistering, so a second call is a no-op. The finally block
     * ensures ScreenReceiver.onUnregistered runs even when unregisterReceiver throws.
     */
    private void unregisterScreenReceiver() {
        BroadcastReceiver broadcastReceiver = this.screenReceiver;
        this.screenReceiver = null;
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } finally {
                ScreenReceiver.onUnregistered();
            }
        }
    }

    /**
     * Asynchronous: posts a ServiceStepTask to mHandler instead of clearing immediately.
     */
    public void clearWidgetAuthPrompt() {
        this.mHandler.post(new ServiceStepTask(this, 1));
    }

    /**
     * Returns whether foreground mode was entered; onStartCommand treats false as a failed
     * command.
     */
    public boolean enterConnectingForeground() {
        return this.foreground.enter(R.string.connecting);
    }

    public void leaveForeground() {
        this.foreground.leave();
    }

    /**
     * Reports the current connection again, then returns the manager as the binder. This relies on
     * mVpnManager being the VpnManagerImpl set in onCreate.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        SdkUtils.logInfo(logTag, " (wg0) [+] onBind execute......");
        reReportConnect();
        return (VpnManagerImpl) this.mVpnManager;
    }

    /**
     * Runs on network changes. While the tunnel is connected, it pushes the system DNS into the
     * tunnel when both values are non-empty and differ. For example, a tunnel DNS "a" and a local
     * DNS "b" trigger WgHelper.updateLocalDns("b"), while an empty value on either side skips the
     * update. checkAndRetryReConnect runs whatever the status, and any exception is printed and
     * dropped.
     */
    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        SdkUtils.logInfo(logTag, "network onConnected networkType = " + networkType);
        if (this.mVpnManager != null) {
            try {
                VpnInfoBean vpnStatus = this.mVpnManager.getVpnStatus();
                if (vpnStatus != null && vpnStatus.getEntity() != null && vpnStatus.getEntity().getStatus().getCode() == ConnStatus.ConnStatusSuccess.getCode()) { 
                    if (this.mLocalOperator == null) {
                        this.mLocalOperator = new LocalOperator();
                    }
                    String vpnLocalDns = Wireguard.getVpnLocalDns();
                    String localDns = this.mLocalOperator.getLocalDns();
                    if (!TextUtils.isEmpty(localDns) && !TextUtils.isEmpty(vpnLocalDns) && !vpnLocalDns.equals(localDns)) {
                        WgHelper.updateLocalDns(localDns);
                    }
                }
                this.mVpnManager.checkAndRetryReConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkUtils.logInfo(logTag, " (wg0) [+] onCreate execute......");
        if (this.mConfigureIntent == null) {
            Intent configureIntent = new Intent(this, MainActivity.class);
            configureIntent.addCategory("android.intent.category.DEFAULT");
            this.mConfigureIntent = PendingIntent.getActivity(this, 0, configureIntent, 201326592);
        }
        // Listener semantics: a failed connect leaves foreground and refreshes the auth prompt, a
        // successful connect marks the notification connected, and a successful disconnect leaves
        // foreground. Every callback refreshes the widget.
        this.mVpnManager = new VpnManagerImpl(this, new ConnectStatusListener() {
            @Override
            public void onConnectFail(VpnInfoBean vpnInfoBean) {
                WgaVpnService.this.leaveForeground();
                WgaVpnService.this.refreshWidgetAuthPrompt();
                WgaVpnService.this.myAppWidgetHelper.updateWidget();
            }

            @Override
            public void onConnectSuccess(VpnInfoBean vpnInfoBean, VpnManager vpnManager) {
                WgaVpnService.this.foreground.connected();
                WgaVpnService.this.myAppWidgetHelper.updateWidget();
            }

            @Override
            public void onConnecting(VpnInfoBean vpnInfoBean) {
                WgaVpnService.this.myAppWidgetHelper.updateWidget();
            }

            @Override
            public void onDisconnectFail(VpnInfoBean vpnInfoBean) {
                WgaVpnService.this.myAppWidgetHelper.updateWidget();
            }

            @Override
            public void onDisconnectSuccess(VpnInfoBean vpnInfoBean) {
                WgaVpnService.this.leaveForeground();
                WgaVpnService.this.myAppWidgetHelper.updateWidget();
            }
        }, this.mConfigureIntent);
        // The helper shares this service as its context and the same manager, which doAction uses
        // for widget connect and disconnect.
        AppWidgetHelper helper = new AppWidgetHelper();
        this.myAppWidgetHelper = helper;
        helper.context = this;
        this.myAppWidgetHelper.vpnManager = this.mVpnManager;
        // The shared HTTPS client is built on socket factories created from this service.
        HttpsClientUtil.initProtectedOkHttpClient(new ProtectedSSLSocketFactory(this), new ProtectedSocketFactory(this));
        // Initialises StateMarkers with "vstats.xml" before any later reporting.
        StateMarkers.init("vstats.xml");
        // Both registrations here are undone by the cleanup steps in releaseServiceResources.
        this.screenReceiver = ScreenReceiver.register(this);
        NetworkUtils.registerNetworkStatusChangedNotIgnoreSameListener(this);
    }

    /**
     * Destroys the manager when it is a VpnManagerImpl, otherwise only disconnects. The finally
     * block ensures cleanup and super.onDestroy run even if that throws.
     */
    @Override
    public void onDestroy() {
        SdkUtils.logInfo(logTag, " (wg0) [+] onDestroy execute......");
        try {
            if (this.mVpnManager instanceof VpnManagerImpl) {
                ((VpnManagerImpl) (VpnManagerImpl) this.mVpnManager).destroy();
            } else {
                disconnectVpn();
            }
        } finally {
            this.releaseServiceResources();
            super.onDestroy();
        }
    }

    @Override 
    public void onDisconnected() {
        SdkUtils.logInfo(logTag, "network onDisconnected");
    }

    /**
     * The platform calls this when VPN permission is revoked. The disconnect is attempted first,
     * and cleanup plus super.onRevoke run in finally regardless of its outcome.
     */
    @Override
    public void onRevoke() {
        try {
            disconnectVpn();
        } finally {
            this.releaseServiceResources();
            SdkUtils.logInfo(logTag, " (wg0) [+] onRevoke execute......");
            super.onRevoke();
        }
    }

    /**
     * Example: a command of 256 enters foreground with the "connecting" text, and 257 enters it
     * with "not_connect". If entering fails, the service stops this start id, shows a failure
     * toast, refreshes the widget and returns START_NOT_STICKY instead of START_STICKY. Any
     * other command, or a null intent (read as -1), skips foreground and goes straight to
     * doAction. Every path that reaches doAction also re-reports the connection.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdkUtils.logInfo(logTag, " (wg0) [+] onStartCommand execute......");
        super.onStartCommand(intent, flags, startId);
        int command = intent != null ? intent.getIntExtra("key_set_vpn_cmd", -1) : -1;
        boolean isConnectCommand = command == 256;
        boolean isDisconnectCommand = command == 257;

        if (isConnectCommand || isDisconnectCommand) {
            if (this.foreground.enter(isDisconnectCommand ? R.string.not_connect : R.string.connecting)) {
                doAction(intent, command);
                reReportConnect();
                return START_STICKY;
            }
            stopSelf(startId);
            String message = getString(isDisconnectCommand ? R.string.vpn_disconnected_fail : R.string.connectedFail);
            TimeoutScheduler.post(new ToastTask(message, Toast.LENGTH_SHORT));
            this.myAppWidgetHelper.updateWidget();
            return START_NOT_STICKY;
        } else {
            doAction(intent, command);
            reReportConnect();
            return START_STICKY;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SdkUtils.logInfo(logTag, " (wg0) [+] onUnbind execute......");
        return super.onUnbind(intent);
    }


    /**
     * Reconnects only when three conditions hold: the tunnel is connected, the location is named
     * "Auto" or has type "cloud", and the config carries a non-empty signToken. When they do, it
     * resets the handshake and location retry counters and runs BackgroundTask(1, ...) through
     * TimeoutScheduler. Any exception is logged, not thrown.
     */
    public void reConnectVpn() {
        boolean vpnConnected;
        boolean locationCanReConnect;
        if (this.mVpnManager != null) {
            try {
                VpnInfoBean vpnStatus = this.mVpnManager.getVpnStatus();
                if (vpnStatus != null && vpnStatus.getEntity() != null) {
                    if (vpnStatus.getEntity().getStatus().getCode() == ConnStatus.ConnStatusSuccess.getCode()) {
                        vpnConnected = true;
                    } else {
                        vpnConnected = false;
                    }
                    if ("Auto".equals(vpnStatus.getLocation().name) || "cloud".equals(vpnStatus.getLocation().type)) {
                        locationCanReConnect = true;
                    } else {
                        locationCanReConnect = false;
                    }
                    ServerOperator.ConfigParams params = vpnStatus.getEntity().getParams();
                    SdkUtils.logInfo(logTag, "reConnectVpn vpnConnected = " + vpnConnected + " signToken empty = " + TextUtils.isEmpty(params.signToken) + ", locationCanReConnect = " + locationCanReConnect);
                    if (vpnConnected && locationCanReConnect && !TextUtils.isEmpty(params.signToken)) {
                        vpnStatus.resetHandshakeRetryDotCount();
                        VpnOperatorImplKt.Companion.resetLocationsTryCount(vpnStatus.getLocation());
                        TimeoutScheduler.execute(new BackgroundTask(1, this, vpnStatus));
                        return;
                    }
                    return;
                }
            } catch (Exception e) {
                SdkUtils.logError(logTag, "[-] reConnectVpn failed to get vpn status", e);
            }
        }
    }

    /**
     * Reads the status from the static gVpnManager and sends a connect report only when the status
     * is ConnStatusSuccess and a report bean could be built. Errors are logged, never thrown.
     * Callers are onBind and onStartCommand.
     */
    public void reReportConnect() {
        try {
            VpnInfoBean vpnInfoBean = null;
            if (VpnManagerImpl.gVpnManager != null) {
                vpnInfoBean = VpnManagerImpl.gVpnManager.getVpnStatus();
            }
            Objects.toString(vpnInfoBean);
            SdkUtils.bracketTag(logTag);
            if (vpnInfoBean != null && vpnInfoBean.getEntity() != null && vpnInfoBean.getEntity().getStatus().getCode() == ConnStatus.ConnStatusSuccess.getCode()) {
                VpnReportBean generateVpnReportBean = VpnManagerImpl.generateVpnReportBean(vpnInfoBean);
                if (generateVpnReportBean != null) {
                    new VpnReportOperator().reportConnectVpn(generateVpnReportBean);
                }
            }
        } catch (Exception e) {
            SdkUtils.logError(logTag, "failed to reReportConnect", e);
        }
    }

    /**
     * Asynchronous counterpart of doRefreshWidgetAuthPrompt, posted to mHandler.
     */
    public void refreshWidgetAuthPrompt() {
        this.mHandler.post(new ServiceStepTask(this, 0));
    }

    public void sendWidgetStatus() {
        this.myAppWidgetHelper.updateWidget();
    }

    /**
     * Connection-state callbacks; the implementation created in onCreate maps them to foreground
     * and widget updates.
     */
    public interface ConnectStatusListener {
        void onConnectFail(VpnInfoBean vpnInfoBean);

        void onConnectSuccess(VpnInfoBean vpnInfoBean, VpnManager vpnManager);

        void onConnecting(VpnInfoBean vpnInfoBean);

        void onDisconnectFail(VpnInfoBean vpnInfoBean);

        void onDisconnectSuccess(VpnInfoBean vpnInfoBean);
    }
}
