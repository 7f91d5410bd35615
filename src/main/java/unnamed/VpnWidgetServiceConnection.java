/*
 * One-shot service connection that asks the VPN service for the widget's status and then releases
 * the binding. Every callback the system can deliver next (connected, disconnected, binding died
 * or null binding) ends in unbindSafely. As a result, each instance calls unbindService at most
 * once.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.widget.CorpLinkAppWidgetProvider;

public final class VpnWidgetServiceConnection implements ServiceConnection {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first unbind so that later callbacks never call unbindService a second time.
     */
    public boolean isUnbound;

    public VpnWidgetServiceConnection(Context context) {
        this.context = context;
    }

    public final void unbindSafely() {
        if (!this.isUnbound) {
            this.isUnbound = true;
            this.handler.removeCallbacksAndMessages(null);
            try {
                // unbindService throws IllegalArgumentException when the connection is no longer
                // registered. That case is ignored because the goal, being unbound, already holds.
                this.context.unbindService(this);
            } catch (IllegalArgumentException unused) {
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onBindingDied(ComponentName name) {
        unbindSafely();
    }

    @Override // android.content.ServiceConnection
    public final void onNullBinding(ComponentName name) {
        unbindSafely();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            try {
                // A failure in the remote call is only logged. The finally block still unbinds, so
                // the binding never outlives this single request.
                VpnManager.Stub.asInterface(service).requestWidgetStatus();
            } catch (Exception e) {
                boolean widgetActive = CorpLinkAppWidgetProvider.widgetActive;
                SdkUtils.logError("CorpLinkAppWidgetProvider", "[-] failed to query vpn widget status", e);
            }
        } finally {
            unbindSafely();
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        unbindSafely();
    }
}
