/*
 * Passes VPN connection and MFA results to a tile service, and its mode chooses what a connection
 * callback does.
 */
package unnamed;

import com.bytedance.topgo.base.vpn.VpnCommunicate;
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager;
import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAwaiter;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.widget.QSTileService;

public final class VpnTileCallback implements VpnCommunicate.OnConnectedCallback, VpnMfaAwaiter.Callback  {

    public final int mode;
    public final QSTileService tileService;

    public VpnTileCallback(QSTileService tileService, int mode) {
        this.mode = mode;
        this.tileService = tileService;
    }

    @Override
    public void complete(VpnInfoBean reason) {
        // The MFA result goes straight to the tile service.
        tileService.onVpnInfo(reason);
    }

    @Override
    public void callback(VpnManager vpnManager) {
        // Mode 0 only refreshes the tile. Any other mode first loads locations: it requests them
        // when the cache returns null and applies the cached ones otherwise. It then refreshes the
        // tile.
        switch (mode) {
            case 0:
                tileService.updateTileState(vpnManager);
                break;
            default:
                if (VpnLocationCacheManager.INSTANCE.getVpnLocBeans() == null) {
                    tileService.requestLocations();
                } else {
                    tileService.applyLocations();
                }
                tileService.updateTileState(vpnManager);
        }

    }

}
