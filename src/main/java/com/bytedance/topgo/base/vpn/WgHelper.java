/*
 * Drives the "wg0" tunnel of the wireguard library through init, startup, mode configuration, peer
 * configuration and shutdown. Each failing step maps to its own ConnStatus. startup and shutdown
 * both lock on the class, so one cannot interleave with the other. startup runs in fixed order:
 * tunnelInit with the caller's int, the TunOperator and a new LogOperator, then Wireguard.startup,
 * then configMode, then configSet with the current dot's endpoint. updateLocalDns passes one value
 * straight through.
 */
package com.bytedance.topgo.base.vpn;

import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;

import unnamed.AddressUtils;
import unnamed.SdkUtils;
import unnamed.AppConfig;

import wireguard.Wireguard;

public class WgHelper {
    private static String logTag = "WgHelper";

    /**
     * Returns at the first failed step: InitFailed, StartFailed, or ConfigFailed for both a
     * missing current dot and a rejected configSet. Nothing here shuts the tunnel down after a
     * later step fails.
     */
    public static ConnStatus startup(VpnInfoBean vpnInfoBean, int tunFd, TunOperator tunOperator) {
        synchronized (WgHelper.class) {
            SdkUtils.logInfo(logTag, " (wg0) [+] wireguard is starting......");
            if (Wireguard.tunnelInit("wg0", tunFd, tunOperator, new LogOperator())) {
                SdkUtils.logInfo(logTag, " (wg0) [+] Wireguard.tunnelInit success");
                if (Wireguard.startup()) {
                    SdkUtils.logInfo(logTag, " (wg0) [+] Wireguard.startup success");
                    // The result of configMode is only logged, so a false result does not stop
                    // peer configuration.
                    boolean configModeRet = configMode(vpnInfoBean);
                    SdkUtils.logInfo(logTag, " (wg0) [+] config mode = " + configModeRet);
                    VpnLocationBean.VpnDotBean vpnDotBean = vpnInfoBean.getLocation().getCurrentDot();
                    if (vpnDotBean != null) {
                        String apiIp = vpnDotBean.getApiIp();
                        String endpoint = AddressUtils.isIpv6(apiIp) ? "[" + apiIp + "]:" + vpnDotBean.vpnPort : apiIp + ":" + vpnDotBean.vpnPort;
                        SdkUtils.logInfo(logTag, " (wg0) [+] config wgIdentifierVer = " + vpnInfoBean.getEntity().getParams().wgIdentifierVer);
                        boolean protocolDetectEnable = vpnDotBean.isProtocolDetectEnable;
                        SdkUtils.logInfo(logTag, " (wg0) [+] config protocolDetectEnable = " + protocolDetectEnable);
                        String appValue = String.valueOf(TopGoApplication.appContext);
                        // The local private key and port, the server public and preshared keys and
                        // the identifier version all come from the entity params. The numeric
                        // constants are passed as they stand.
                        if (Wireguard.configSet(vpnInfoBean.getEntity().getParams().localParams.localPrivateKey, vpnInfoBean.getEntity().getParams().localParams.localPort, vpnInfoBean.getEntity().getParams().svrPublicKey, vpnInfoBean.getEntity().getParams().svrPresharedKey, endpoint, 25L, vpnDotBean.protocolMode, 2L, vpnInfoBean.getEntity().getParams().wgIdentifierVer, protocolDetectEnable, appValue)) {
                            SdkUtils.logInfo(logTag, " (wg0) [+] Wireguard.configSet success");
                            return ConnStatus.WgConnStatusOk;
                        }
                        SdkUtils.logError(logTag, " (wg0) [-] Wireguard.configSet fail", null);
                        return ConnStatus.WgConnStatusConfigFailed;
                    }
                    SdkUtils.logError(logTag, " (wg0) [-] startup fail: currentDot is null", null);
                    return ConnStatus.WgConnStatusConfigFailed;
                }
                SdkUtils.logError(logTag, " (wg0) [-] Wireguard.startup fail", null);
                return ConnStatus.WgConnStatusStartFailed;
            }
            SdkUtils.logError(logTag, " (wg0) [-] Wireguard.tunnelInit fail", null);
            return ConnStatus.WgConnStatusInitFailed;
        }
    }

    public static void shutdown() {
        synchronized (WgHelper.class) {
            SdkUtils.bracketTag(logTag);
            Wireguard.shutdown();
            SdkUtils.bracketTag(logTag);
        }
    }

    private static boolean configMode(VpnInfoBean vpnInfoBean) {
        int mode = vpnInfoBean.getMode().getMode();
        String dnsServers = "";
        if (vpnInfoBean.getEntity().getParams().dnsList != null) {
            Object[] array = vpnInfoBean.getEntity().getParams().dnsList.toArray(new String[0]);
            if (array == null) {
                dnsServers = "";
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                int count = 0;
                for (Object dnsServer : array) {
                    if (count > 0) {
                        stringBuffer.append(";");
                    }
                    stringBuffer.append(dnsServer);
                    count++;
                }
                dnsServers = stringBuffer.toString();
            }
        }
        SdkUtils.bracketTag(logTag);
        SdkUtils.logInfo(logTag, " (wg0) [+] dynamicDomainSplit = " + vpnInfoBean.getEntity().getParams().dynamicDomainSplit);
        SdkUtils.logInfo(logTag, " (wg0) [+] dynamicDomainSplitV6 = " + vpnInfoBean.getEntity().getParams().dynamicDomainSplitV6);
        SdkUtils.logInfo(logTag, " (wg0) [+] dynamicDomainSplitWildcard = " + vpnInfoBean.getEntity().getParams().dynamicDomainSplitWildcard);
        SdkUtils.logInfo(logTag, " (wg0) [+] dynamicSuffixDomainSplitWildcard = " + vpnInfoBean.getEntity().getParams().dynamicSuffixWildcardDomain);
        SdkUtils.logInfo(logTag, " (wg0) [+] dynamicDomain = " + vpnInfoBean.getEntity().getParams().dynamicDomain);
        StringBuilder sb = new StringBuilder();
        // If only dns is set, the trailing ";" remains, for example "a;". If only dnsBackup is
        // set, the result is just "b".
        if (!TextUtils.isEmpty(vpnInfoBean.getEntity().getParams().dns)) {
            sb.append(vpnInfoBean.getEntity().getParams().dns);
            sb.append(";");
        }
        if (!TextUtils.isEmpty(vpnInfoBean.getEntity().getParams().dnsBackup)) {
            sb.append(vpnInfoBean.getEntity().getParams().dnsBackup);
        }
        // An unset "ur_open_id" value is sent as an empty string.
        String uId = AppConfig.getString("ur_open_id", "");
        boolean bRet = Wireguard.configMode(mode, dnsServers, 2913L, vpnInfoBean.getEntity().getParams().localParams.localDns, 53L, vpnInfoBean.getEntity().getParams().dynamicDomainSplit, vpnInfoBean.getEntity().getParams().dynamicDomainSplitV6, vpnInfoBean.getEntity().getParams().dynamicDomainSplitWildcard, vpnInfoBean.getEntity().getParams().dynamicSuffixWildcardDomain, vpnInfoBean.getEntity().getParams().centralDns, vpnInfoBean.getEntity().getParams().ipNats, vpnInfoBean.getEntity().getParams().dynamicDomain, sb.toString(), vpnInfoBean.getEntity().getParams().localAddr, vpnInfoBean.getExportId(), uId);
        return bRet;
    }

    /**
     * This call is not inside the class lock, so it can run while startup or shutdown is in
     * progress. The boolean comes straight from the library.
     */
    public static boolean updateLocalDns(String localDns) {
        return Wireguard.updateLocalDns(localDns, 53L);
    }
}
