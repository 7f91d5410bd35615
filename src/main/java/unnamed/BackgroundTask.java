/*
 * Runnable that performs one of five deferred jobs, picked by kind, on a target with one argument.
 * Both objects are cast to the types each kind expects, so a mismatched pair fails with
 * ClassCastException when run.
 */
package unnamed;

import android.media.projection.MediaProjection;
import android.net.wifi.WifiManager;

import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.utils.futures.SettableFuture;

import com.byted.cast.capture.video.VideoRecorderManager;
import com.bytedance.topgo.base.vpn.WgaVpnService;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public BackgroundTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                VideoRecorderManager.d((VideoRecorderManager) target, (MediaProjection) argument);
            }
            case 1 -> {
                WgaVpnService.callReConnectVpn((VpnInfoBean) argument, (WgaVpnService) target);
            }
            case 2 -> {
                // Kind 2 rechecks a reported Wi-Fi connection error. If the device is already on
                // the target SSID, the callback hears onConnected instead of the error.
                WifiConnectHelper helper = (WifiConnectHelper) target;
                WifiManager wifiManager = helper.getWifiManager();

                String targetSsid = helper.getCurrentSsid();

                boolean connected = ToastUtils.isWifiConnected(wifiManager,
                    helper.getConnectivityManager(), targetSsid);
                SdkUtils.logInfo("WifiUtils", new StringBuilder("onConnectError double check  alreadyConnected = ").append(connected).append(" ssid = ") + helper.getCurrentSsid());

                if (connected) {
                    ConnectCallback callback = helper.getCallback();

                    // The callback is optional; with none set, the outcome is only logged.
                    if (callback != null) {
                        callback.onConnected(targetSsid);
                    }
                } else {
                    ConnectCallback callback = helper.getCallback();

                    if (callback != null) {
                        callback.onConnectError((WifiPeapConnErr) argument);
                    }
                }

                // Cleanup runs in both branches. The connection receiver is unregistered, and
                // removeCallbacksAndMessages(null) clears every pending message and callback on
                // the helper's handler.
                WifiConnectHelper.unregisterSafely(helper.getMContext(), helper.getConnectionReceiver());

                helper.getMHandler().removeCallbacksAndMessages(null);
            }
            case 3 -> {
                throw new UnsupportedOperationException("work WorkForegroundRunnable lambda");
            }
            default -> {
                // Every kind other than 0 to 3 runs the worker-wrapper job.
                throw new UnsupportedOperationException("work WorkerWrapper lambda");
            }
        }
    }
}
