/*
 * One step of WgaVpnService run later or in a cleanup series, picked by kind: 0 refreshes the
 * widget's VPN sign-in prompt, 1 clears it, and 2, 3, 4 are the cleanup steps of
 * releaseServiceResources (screen receiver, network-status listener, the prompt).
 */
package unnamed;

import com.bytedance.topgo.base.vpn.WgaVpnService;

public final class ServiceStepTask implements Runnable {
    public final WgaVpnService service;
    public final int kind;

    public ServiceStepTask(WgaVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                WgaVpnService.callRefreshWidgetAuthPrompt(service);
                return;
            case 2:
                WgaVpnService.callUnregisterScreenReceiver(service);
                return;
            case 3:
                WgaVpnService.callReleaseServiceResources(service);
                return;
            default:
                WgaVpnService.callClearWidgetAuthPromptNow(service);
        }
    }
}
