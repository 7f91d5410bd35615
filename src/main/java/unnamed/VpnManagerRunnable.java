/*
 * Wraps one of four VpnManagerImpl static tasks as a Runnable; the integer action code fixed at
 * construction picks the task, and run passes the held manager to it.
 */
package unnamed;

import com.bytedance.topgo.base.vpn.VpnManagerImpl;

public final class VpnManagerRunnable implements Runnable {
    public final int action;
    public final VpnManagerImpl vpnManager;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                VpnManagerImpl.runDisConnIdle(this.vpnManager);
                break;
            case 1:
                VpnManagerImpl.runDisConnOvertime(this.vpnManager);
                break;
            case 2:
                VpnManagerImpl.runDisConnDetect(this.vpnManager);
                break;
            // Any code other than 0, 1 or 2 reaches this branch, so an unexpected action value
            // starts a reconnect rather than failing.
            default:
                VpnManagerImpl.runReconnectVpn(this.vpnManager);
                break;
        }
    }

    public VpnManagerRunnable(VpnManagerImpl vpnManagerImpl, int action) {
        this.action = action;
        this.vpnManager = vpnManagerImpl;
    }
}
