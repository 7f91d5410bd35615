/*
 * Waits, as a Runnable, for the tunnel handshake on the current line and reacts when it times out.
 * performHandshake polls manager.getHandshakeStatus every 500 ms until the handshake is both sent
 * and complete, until the time limit for the line's protocol mode passes, or until quit() is
 * called. run counts timeouts in infoBean.handshakeRetryDotCount; below three it switches location
 * through the manager, and from three on it reports that all locations timed out. isReConnect
 * chooses between the connect and reconnect paths in both steps.
 */
package com.bytedance.topgo.base.vpn;

import android.os.RemoteException;

import com.bytedance.topgo.bean.HandshakeStatusBean;
import com.bytedance.topgo.bean.VpnInfoBean;

import java.util.Objects;

import kotlin.Pair;

import org.json.JSONArray;

import unnamed.StateMarkers;
import unnamed.SdkUtils;

public class VpnHandshakeOperate implements Runnable {
    private VpnManagerImpl manager;
    private VpnInfoBean infoBean;
    /**
     * Set at construction, so the time limit counts from when the task was created, not from when
     * run started.
     */
    private long startTime;
    private static String logTag = "VpnHandshakeOperate";
    /**
     * Time limit in seconds, replaced by performHandshake according to protocolMode; 15 stays for
     * any other mode.
     */
    private long maxIntervalSeconds = 15;
    /**
     * volatile so a quit() from another thread is seen by the polling loop.
     */
    private volatile boolean isQuit = false;
    public static final long MAX_HANDSHAKE_RETRY_DOT_COUNT = 3;
    private static final int HANDSHAKE_OPERATOR_INIT = 0;
    public static final int HANDSHAKE_OPERATOR_BEAN_IS_NULL = 1;
    public static final int HANDSHAKE_OPERATOR_SUCCESS = 2;
    public static final int HANDSHAKE_OPERTOR_TIMEOUT = 3;
    private boolean isReConnect = false;

    // true为重连
    public VpnHandshakeOperate(VpnManagerImpl manager, VpnInfoBean bean, boolean isReConnect) {
        this.manager = manager;
        this.infoBean = bean;
        this.startTime = System.currentTimeMillis();
        this.isReConnect = isReConnect;
    }

    /**
     * On the connect path a failed switch marks the main status ConnBreakTryAllLocation; on the
     * reconnect path the reconnect status gets it instead. Exceptions, including one from a null
     * result, are printed and swallowed.
     */
    private void changeLocation() {
        try {
            if (!isReConnect) { // connectVpn 握手超时，触发切线
                SdkUtils.logInfo(logTag, "connectVpn by changeLocation with HandshakeOperate");
                VpnInfoBean newBean = manager.changeLocation(infoBean);
                Objects.toString(newBean.getEntity().getStatus());
                SdkUtils.bracketTag(logTag);
                if (newBean.getEntity().getStatus() != ConnStatus.ConnStatusSuccess) {
                    manager.getVpnStatus().getEntity().setStatus(ConnStatus.ConnBreakTryAllLocation);
                }
            } else { // reConnectVpn 握手超时，触发切线
                Pair<VpnInfoBean, JSONArray> tryReConnectVpnResult = manager.tryReConnectVpn(infoBean);
                Objects.toString(tryReConnectVpnResult.getFirst().getEntity().getStatus());
                SdkUtils.bracketTag(logTag);
                if (tryReConnectVpnResult.getFirst().getEntity().getStatus() != ConnStatus.ConnStatusSuccess) {
                    manager.getVpnStatus().getEntity().setReConnectStatus(ConnStatus.ConnBreakTryAllLocation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the argument as nanoseconds and splits it into seconds and milliseconds, e.g.
     * 1,234,000,000 gives "1s 234ms".
     */
    private String formatConstTime(long time) {
        long nanos = time / 1000 / 1000;
        long milis = nanos % 1000;
        long seconds = nanos / 1000;
        return String.format("%ds %dms",seconds,milis);
    }

    public int performHandshake() {
        int status = HANDSHAKE_OPERATOR_INIT;
        // Mode 2 waits 15 s, mode 0 waits 9 s and mode 1 waits 6 s; any other value keeps the
        // current limit.
        switch (infoBean.getLocation().currentDotBean.protocolMode) {
            case 2:
                maxIntervalSeconds = 15;
                break;
            case 0:
                maxIntervalSeconds = 9;
                break;
            case 1:
                maxIntervalSeconds = 6;
                break;
        }


        try {
            while (!isQuit) {

                HandshakeStatusBean handshakeStat;
                try {
                    handshakeStat = manager.getHandshakeStatus();
                } catch (Exception e) {
                    SdkUtils.logError(logTag, " (wg0) [-] failed to getHandshakeStatus", e);
                    // A failing status query ends the wait with INIT, which run does not treat as
                    // a timeout, so no location switch follows.
                    return HANDSHAKE_OPERATOR_INIT;
                }
                if (handshakeStat == null) {
                    SdkUtils.logError(logTag, " (wg0) [-] null == bean", null);
                    return HANDSHAKE_OPERATOR_BEAN_IS_NULL;
                }
                // Used only in the log lines below.
                long cost = handshakeStat.getCompleteTiem() - handshakeStat.getSendTime();
                // Both flags are needed; a handshake that is only sent keeps polling.
                if (handshakeStat.isSend() && handshakeStat.isComplete()) {
                    SdkUtils.logInfo(logTag, " (wg0) [+] handshake complete, costTime=" + formatConstTime(cost) + ", " + handshakeStat);
                    status = HANDSHAKE_OPERATOR_SUCCESS;
                    break;
                }
                // Integer division: with a 6 s limit the timeout fires once 6000 ms have passed
                // since construction, and it is checked after the status so a handshake that
                // completes at the limit still counts as success.
                if (((System.currentTimeMillis() - startTime) / 1000 >= maxIntervalSeconds)) {
                    SdkUtils.logError(logTag, " (wg0) [-] handshakeStat timeout", null);
                    return HANDSHAKE_OPERTOR_TIMEOUT;
                }
                SdkUtils.logInfo(logTag, " (wg0) [+] handshake don't complete, costTime=" + formatConstTime(cost)
                        + " isSend = " + handshakeStat.isSend() + " isComplete = " + handshakeStat.isComplete());
                // An InterruptedException from the sleep goes to the outer catch, which returns
                // the current status, INIT.
                Thread.sleep(500);
            }
            // Stopped by quit() before the handshake completed
            if (status != HANDSHAKE_OPERATOR_SUCCESS) {
                return HANDSHAKE_OPERATOR_INIT;
            }
            // The stats file is cleared only after a successful handshake.
            StateMarkers.clearStats("vstats.xml");
            return status;
        } catch (Exception e) {
            SdkUtils.logError(logTag, "[-] failed to vpnHandshakeOperator", e);
            return status;
        }

    }

    public void quit() {
        isQuit = true;
    }

    @Override
    public void run() {
        int result = performHandshake();
        // Only a timeout leads to recovery; success, a null status, quit or an error end the task
        // quietly.
        if (result == HANDSHAKE_OPERTOR_TIMEOUT) {
            // The counter lives on infoBean rather than in this task, so it keeps counting across
            // tasks given the same bean; the third timeout brings it to 3 and takes the
            // all-locations branch.
            infoBean.handshakeRetryDotCount += 1;
            SdkUtils.logInfo(logTag, " (wg0) [+] handshake notifyTime, need change location and try handshakeRetryDotCount = "
                    + infoBean.handshakeRetryDotCount);

            try {
                // 重试次数小于3时切线重连，否则按全部线路超时处理
                if (infoBean.handshakeRetryDotCount < (MAX_HANDSHAKE_RETRY_DOT_COUNT)) {
                    changeLocation();
                } else {
                    // 握手超时
                    try {
                        manager.connectTimeoutAfterTryAllLocation(isReConnect);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                SdkUtils.logError(logTag, "[-] failed to connetc", e);
            }
        }
    }

}
