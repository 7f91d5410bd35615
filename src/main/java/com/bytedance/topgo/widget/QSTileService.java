/*
 * The quick-settings tile for the VPN: shows whether the VPN is connected and turns it on or off.
 * While the tile is listening it binds the VPN service (VpnCommunicate, VpnTileCallback kind 0) and
 * shows the status. A tap disconnects a connected VPN; otherwise it binds with VpnTileCallback kind
 * 1, which makes sure the node list is known (fetched when there is none) and then connects with the
 * mode and node the app would pick, marked as a widget connection (connectionSource 1: a second
 * factor becomes the VPN service's notification). The connect's outcome, after any second factor
 * (VpnMfaAwaiter), updates the tile.
 */
package com.bytedance.topgo.widget;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.bytedance.topgo.base.vpn.ConnStatus;
import com.bytedance.topgo.base.vpn.VpnCommunicate;
import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt;
import com.bytedance.topgo.base.vpn.VpnUtils;
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAwaiter;
import com.bytedance.topgo.bean.VpnInfoBean;

import unnamed.SdkUtils;
import unnamed.TimeoutScheduler;
import unnamed.VpnTileCallback;

public class QSTileService extends TileService {
    private static final String TAG = "QSTileService";
    private VpnCommunicate statusConnection;
    private VpnCommunicate actionConnection;
    private volatile VpnManager vpnManager;

    @Override
    public void onStartListening() {
        super.onStartListening();
        if (statusConnection == null) {
            statusConnection = new VpnCommunicate(this, new VpnTileCallback(this, 0));
        }
        statusConnection.bindService();
    }

    @Override
    public void onStopListening() {
        if (statusConnection != null) {
            statusConnection.unbindService();
        }
        super.onStopListening();
    }

    @Override
    public void onDestroy() {
        if (actionConnection != null) {
            actionConnection.unbindService();
            actionConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick() {
        super.onClick();
        VpnManager manager = vpnManager;
        if (manager != null && isConnected(manager)) {
            TimeoutScheduler.execute(() -> {
                try {
                    manager.disconnectVpn(new VpnInfoBean());
                } catch (Exception e) {
                    SdkUtils.logError(TAG, "tile disconnect failed", e);
                }
                updateTileState(manager);
            });
            return;
        }
        if (actionConnection == null) {
            actionConnection = new VpnCommunicate(this, new VpnTileCallback(this, 1));
        }
        actionConnection.bindService();
    }

    /** Shows the VPN service's current status on the tile. */
    public void updateTileState(VpnManager manager) {
        vpnManager = manager;
        boolean connected = isConnected(manager);
        TimeoutScheduler.post(() -> {
            Tile tile = getQsTile();
            if (tile == null) {
                return;
            }
            tile.setState(connected ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        });
    }

    /** No node list yet: fetches it (VpnOperatorImplKt keeps it in VpnLocationCacheManager), then connects. */
    public void requestLocations() {
        VpnOperatorImplKt.Companion.getInstance(true, true).refreshVpnLocation(this::applyLocations);
    }

    /** Connects with the mode and node the app would pick; the outcome comes back through onVpnInfo. */
    public void applyLocations() {
        VpnManager manager = actionConnection != null ? actionConnection.getVpnManager() : null;
        if (manager == null) {
            return;
        }
        TimeoutScheduler.execute(() -> {
            try {
                VpnInfoBean bean = new VpnInfoBean();
                bean.mode = VpnUtils.getFitVpnMode(this);
                bean.location = VpnUtils.getFitVpnLocation(this, bean.mode);
                bean.connectionSource = 1;
                VpnInfoBean result = manager.connectVpn(bean);
                VpnMfaAwaiter.awaitAsync(manager, result, new VpnTileCallback(this, 0));
            } catch (Exception e) {
                SdkUtils.logError(TAG, "tile connect failed", e);
                updateTileState(manager);
            }
        });
    }

    /** The connect's outcome (after any second factor). */
    public void onVpnInfo(VpnInfoBean bean) {
        SdkUtils.logInfo(TAG, "connect result " + (bean != null ? bean.entity : null));
        VpnManager manager = vpnManager != null ? vpnManager : (actionConnection != null ? actionConnection.getVpnManager() : null);
        if (manager != null) {
            updateTileState(manager);
        }
    }

    private static boolean isConnected(VpnManager manager) {
        try {
            VpnInfoBean status = manager.getVpnStatus();
            return status != null && status.entity != null && status.entity.status == ConnStatus.ConnStatusSuccess;
        } catch (Exception e) {
            return false;
        }
    }
}
