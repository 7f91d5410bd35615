/*
 * Gets a tunnel configuration for a VPN location by asking its server dots in turn, either for a
 * fresh connect or for a reconnect. getVpnConfigParams and getVpnConfigParams4ReConnect load the
 * stored OTP time difference and then call getVpnConfigDetail. That method picks dots through
 * getTryVpnDot and sends up to three VpnConfigModel requests to each one. A non-null result is
 * stored on the bean's entity. The last request's code and message stay in shared fields for the
 * caller, and a request that needs second verification is held until takeMfaRequest hands it out
 * for resumeMfa. stopTryVpnDot ends the dot loop, and startTryVpnDot must clear the flag before
 * the next attempt.
 */
package com.bytedance.topgo.base.vpn;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.topgo.bean.AppInfoBean;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import unnamed.OtpGenerator;
import com.tencent.mmkv.MMKV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SdkUtils;

public class ServerOperator {
    private static String logTag = ServerOperator.class.getSimpleName();
    /**
     * Returned by getDnatVip when centralDns is empty, has no vip, or fails to parse, while
     * another DNAT field is set.
     */
    private static final String DEFAULT_VIPS = "30.100.0.0/14";
    /**
     * Both are overwritten after every request, so after a null result they describe the last
     * server reply. A call that never sends a request keeps the previous call's values.
     */
    protected String message;
    protected int code = -1;

    private LocalOperator localOperator = new LocalOperator();
    /**
     * Cleared at the start of each getVpnConfigDetail call, so a request from an earlier attempt
     * is never handed out by takeMfaRequest.
     */
    private MfaRequest mfaRequest;
    /**
     * Volatile so that a stopTryVpnDot call from another thread is seen by the dot loop. The flag
     * is checked only before each dot, so the current dot's retries still run to the end.
     */
    private volatile boolean isStop = false;

    @Nullable
    private ConfigParams getVpnConfigDetail(VpnInfoBean bean, LocalOperator.LocalParams lpParams) {
        mfaRequest = null;
        boolean isReConnect = (lpParams != null);
        boolean needConfigRetry = bean.getLocation().isAuto;
        // For example, an auto location gives dotCount 3. dotIdx advances only when a dot yields
        // no config, so at most three distinct dots are asked.
        int dotCount = getConfigRetryDotCount(needConfigRetry);
        ConfigParams configParams = null;
        LocalOperator.LocalParams localParams;
        if (isReConnect) {
            // 重连时沿用原有公私钥，只刷新本地 DNS 和端口
            localParams = new LocalOperator.LocalParams();
            localParams.localPublicKey = lpParams.localPublicKey;
            localParams.localPrivateKey = lpParams.localPrivateKey;
            localParams.localDns = localOperator.getLocalDns();
            localParams.localPort = localOperator.getLocalPort();
        } else {
            // A fresh connect builds all local parameters, including a new key pair, for the
            // bean's mode.
            localParams = localOperator.getLocalParams(bean.getMode());
        }
        int dotIdx = 0;
        while (dotIdx < dotCount && !isStop) {
            // getTryVpnDot raises the chosen dot's tryCount, so the next pass picks another dot. A
            // null result means no dot qualifies.
            VpnLocationBean.VpnDotBean vpnDotBean = getTryVpnDot(bean, isReConnect);
            if (vpnDotBean != null) {
                configParams = null;
                // Sent as the string "true" or "false", always the inverse of isAuto.
                boolean listenWarp = !bean.getLocation().isAuto;
                for (int retry = 0; retry < 3; retry++) {
                    VpnConfigModel vpnsReqModel = new VpnConfigModel();
                    // The dot's own timeout is used only when it is positive; otherwise 12 is
                    // used. The same value is kept in MfaRequest for the resend.
                    int timeout = vpnDotBean.timeout > 0 ? vpnDotBean.timeout : 12;
                    // The sign token and identities from the previous config are sent only on
                    // reconnect. A fresh connect sends empty strings.
                    configParams = vpnsReqModel.params(
                            bean.getMode().getMode() + "",
                            vpnDotBean.id + "",
                            localParams.localPublicKey,
                            vpnDotBean.getApiIp(),
                            vpnDotBean.apiPort + "",
                            bean.getExportId() + "",
                            isReConnect ? bean.getEntity().getParams().signToken : "",
                            String.valueOf(listenWarp),
                            isReConnect ? bean.getEntity().getParams().identities : ""
                    ).executeSync(timeout);

                    code = vpnsReqModel.code;
                    message = vpnsReqModel.message;
                    // These codes end the whole search, not just this dot. The first two are
                    // checked only on reconnect, and recovery errors are checked for both paths.
                    if ((isReConnect && (code == 10220023 || code == 10220024))
                            || DpopVpnRecovery.isRecoveryError(code)) {
                        // 此类错误不再重试其它节点，直接返回
                        return null;
                    }
                    if (code == 20210011) {
                        // 此错误不再重试其它节点，直接返回
                        return null;
                    }
                    // On reconnect 20210002 is not treated specially here. It reaches the break
                    // and the next dot is tried.
                    if (!isReConnect && code == 20210002) {
                        // 需要二次验证：保存请求，供 takeMfaRequest 取出后调用 resumeMfa
                        mfaRequest = new MfaRequest(vpnsReqModel, localParams, timeout);
                        return null;
                    }

                    // On reconnect the key pair is kept and only DNS and port are refreshed. A
                    // fresh connect regenerates everything. After three 1010 results in a row, the
                    // dot is given up.
                    if (configParams == null && 1010 == vpnsReqModel.getCode()) {
                        // 返回 1010 时刷新本地参数后重试
                        if (isReConnect) {
                            localParams.localDns = localOperator.getLocalDns();
                            localParams.localPort = localOperator.getLocalPort();
                            continue;
                        }
                        localParams = localOperator.getLocalParams(bean.getMode());
                        continue;
                    }

                    // Any other outcome, success or another error code, ends the retries for this
                    // dot.
                    break;
                }

                if (configParams != null) {
                    break;
                }

                dotIdx++;
            } else {
                // The no-dot code is set only when no dot was tried in this call and the location
                // is named "Auto". Otherwise code and message keep the last request's values.
                if (dotIdx == 0 && "Auto".equals(bean.getLocation().name)) {
                    code = ConnStatus.ConfigNoDotSupport.getCode();
                    message = ConnStatus.ConfigNoDotSupport.getMsg();
                }

                break;
            }
        }

        if (configParams != null) {
            // Attaching the local params that produced this config lets a later reconnect reuse
            // the same key pair.
            configParams.localParams = localParams;
            SdkUtils.logInfo(logTag, " (wg0) [+] localParams = " + configParams.localParams);
            SdkUtils.logInfo(logTag, " (wg0) [+] localAddr = " + configParams.localAddr);
            SdkUtils.logInfo(logTag, " (wg0) [+] svrPublicKey = " + configParams.svrPublicKey);
            // The preshared key is logged only as "<empty>" or masked.
            SdkUtils.logInfo(logTag, " (wg0) [+] svrPresharedKey = "
                    + (TextUtils.isEmpty(configParams.svrPresharedKey) ? "<empty>" : "***"));
            if (bean.getApps() != null) {
                for (AppInfoBean app : bean.getApps()) {
                    SdkUtils.logInfo(logTag, " (wg0) [+] app = " + app.getAppName() + ", " + app.getPackageName());
                }
            }
        }

        return configParams;
    }

    /**
     * Picks the next dot, raises its tryCount and records it as currentDotBean; returns null when
     * none qualifies. A single dot is returned whatever its mode, tryCount or reconnect support,
     * unless the location is "Auto" and the dot needs exclusion. An empty list yields null.
     */
    public VpnLocationBean.VpnDotBean getTryVpnDot(VpnInfoBean bean, boolean reConnect) {
        int mode = bean.getMode().getMode();
        VpnLocationBean locationBean = bean.getLocation();
        List<VpnLocationBean.VpnDotBean> dotList = locationBean.vpnDotBeans;

        VpnLocationBean.VpnDotBean tryDotBean = null;
        if (dotList.size() == 1) {
            VpnLocationBean.VpnDotBean dotBean = dotList.get(0);
            tryDotBean = ("Auto".equals(locationBean.name) && dotBean.needExclude()) ? null : dotBean;
        } else {
            VpnLocationBean.VpnDotBean minDotBean = null;
            for (VpnLocationBean.VpnDotBean dotBean : dotList) {
                // Because && binds tighter than ||, the "Auto" name check applies only to
                // needExclude. A dot with mode 2 is skipped in SPLIT mode, and a dot with mode 1
                // is skipped in FULL mode.
                if ("Auto".equals(locationBean.name) && dotBean.needExclude()
                        || dotBean.mode == 2 && VpnInfoBean.VpnMode.SPLIT.getMode() == mode
                        || dotBean.mode == 1 && VpnInfoBean.VpnMode.FULL.getMode() == mode
                        || dotBean.tryCount >= 1) {
                    continue;
                }

                if (reConnect && !dotBean.supportReconnect()) {
                    SdkUtils.logInfo(logTag, "getTryVpnDot supportReconnect =" + dotBean.supportReconnect());
                    continue;
                }

                // The MAX_VALUE delay is written onto the dot itself, so it stays on that bean
                // after this call.
                boolean testFail = dotBean.hastest && !dotBean.testOk;
                if (testFail) {
                    dotBean.delay = Integer.MAX_VALUE;
                }

                // Example: two healthy dots with delays 80 and 40 and one failed dot. The failed
                // dot goes to minDotBean and the 40 dot is chosen. Because of the strict <, the
                // earlier of two equal delays wins.
                if (testFail && minDotBean == null) {
                    minDotBean = dotBean;
                } else if (tryDotBean == null || dotBean.delay < tryDotBean.delay) {
                    tryDotBean = dotBean;
                }
            }

            // 没有其它可用节点时，退回到第一个测试失败的节点
            tryDotBean = tryDotBean != null ? tryDotBean : minDotBean;
        }

        if (tryDotBean != null) {
            // The raised tryCount makes the multi-dot branch skip this dot later. Nothing here
            // resets the count.
            tryDotBean.tryCount++;
            locationBean.currentDotBean = tryDotBean;
        }
        SdkUtils.logInfo(logTag, "current dot = " + locationBean.currentDotBean + ", reConnect = " + reConnect);
        return tryDotBean;
    }

    @Nullable
    public ConfigParams getVpnConfigParams(VpnInfoBean bean) {
        // Read from the multi-process store and copied into OtpGenerator.timeDiff before any
        // request is sent.
        long otpTimeDiff = MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).decodeLong("otp_time_diff");
        OtpGenerator.timeDiff = otpTimeDiff;
        SdkUtils.logInfo(logTag, "otpTimeDiff = " + otpTimeDiff);
        SdkUtils.logInfo(logTag, " (wg0) [+] locWrap = " + bean.getLocation());
        SdkUtils.logInfo(logTag, " (wg0) [+] mode = " + bean.getMode());
        ConfigParams configParams = getVpnConfigDetail(bean, null);
        // The entity is updated only on success. After a failure the previous params stay in
        // place, and a reconnect reads them from there.
        if (configParams != null) {
            bean.getEntity().setParams(configParams);
        }
        return configParams;
    }

    @Nullable
    public ConfigParams getVpnConfigParams4ReConnect(VpnInfoBean bean) {
        long otpTimeDiff = MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).decodeLong("otp_time_diff");
        OtpGenerator.timeDiff = otpTimeDiff;
        SdkUtils.logInfo(logTag, "otpTimeDiff = " + otpTimeDiff);
        SdkUtils.logInfo(logTag, " (wg0) [+] reconnect locWrap = " + bean.getLocation());
        SdkUtils.logInfo(logTag, " (wg0) [+] reconnect mode = " + bean.getMode());
        // The entity must already hold params, such as those set by an earlier successful call,
        // since their localParams supply the key pair.
        ConfigParams configParams = getVpnConfigDetail(bean, bean.getEntity().getParams().localParams);
        if (configParams != null) {
            bean.getEntity().setParams(configParams);
        }
        return configParams;
    }

    /**
     * Three dots for an auto location, one otherwise.
     */
    public static int getConfigRetryDotCount(boolean isAuto) {
        return isAuto ? 3 : 1;
    }

    public void startTryVpnDot() {
        // Must be called before a new attempt after stopTryVpnDot, because getVpnConfigDetail
        // never clears the flag.
        isStop = false;
    }

    public void stopTryVpnDot() {
        isStop = true;
        SdkUtils.logInfo(logTag, " (wg0) [+] stopTryVpnDot");
    }

    /** 使用保存的二次验证请求再次获取配置，并重置 code 和 message。 */
    @Nullable
    public ConfigParams resumeMfa(@NonNull MfaRequest request) {
        code = -1;
        message = null;
        // The same model and timeout are reused. Unlike getVpnConfigParams, the result is not
        // stored on any bean and isStop is not checked.
        ConfigParams result = request.model.executeSync(request.timeout);
        code = request.model.code;
        message = request.model.message;
        if (result != null) {
            result.localParams = request.localParams;
        }
        // The request is stored again, so a further takeMfaRequest returns it for another resume.
        if (code == 20210002) {
            // 仍需二次验证，保存请求供 takeMfaRequest 取出
            mfaRequest = request;
        }
        return result;
    }

    @Nullable
    public MfaRequest takeMfaRequest() {
        // Hands out the pending request once and clears it, returning null when there is none.
        MfaRequest result = mfaRequest;
        mfaRequest = null;
        return result;
    }

    /**
     * Bundles the model, local params and timeout of a request that needs a second verification
     * step.
     */
    public static class MfaRequest {
        @NonNull
        final VpnConfigModel model;
        @NonNull
        final LocalOperator.LocalParams localParams;
        final int timeout;

        public MfaRequest(@NonNull VpnConfigModel model, @NonNull LocalOperator.LocalParams params, int timeout) {
            this.model = model;
            this.localParams = params;
            this.timeout = timeout;
        }
    }

    /**
     * Holds the tunnel config from the server together with the local params that obtained it. Its
     * Parcel constructor must read fields in exactly the order writeToParcel writes them.
     */
    public static class ConfigParams implements Parcelable, Serializable {
        public LocalOperator.LocalParams localParams;

        public String localAddr;
        public String localAddrV6;
        public String svrPublicKey;
        public String svrPresharedKey;
        public int localPrefix;
        public int mtu;
        public String dns;
        public String dnsBackup;
        public List<String> dnsList;

        public List<String> routeFullList; // ipv4
        public List<String> routeSplitList; // ipv4
        public List<String> routeSplitListV6;
        public List<String> routeFullListV6;

        public String searchDomain;

        public String wgIdentifierVer;

        public String dynamicDomainSplit;
        public String dynamicDomainSplitWildcard;
        public String dynamicDomainSplitV6;
        public String dynamicSuffixWildcardDomain;
        public String dynamicDomain;
        public String centralDns;
        public String ipNats;
        public String signToken;
        public String identities;

        public String getDnatVip() {
            String vip = null;
            // Returns "" only when all three DNAT fields are empty. For example, an empty
            // centralDns with a non-empty ipNats still yields DEFAULT_VIPS.
            if (TextUtils.isEmpty(centralDns) && TextUtils.isEmpty(dynamicDomain) && TextUtils.isEmpty(ipNats)) {
                return "";
            }

            try {
                if (!TextUtils.isEmpty(centralDns)) {
                    JSONObject centralDnsObj = new JSONObject(centralDns);
                    // optString yields "" when the key is missing, so the empty check below
                    // replaces it with the default.
                    vip = centralDnsObj.optString("vip");
                }
                if (TextUtils.isEmpty(vip)) {
                    vip = DEFAULT_VIPS;
                }
            } catch (Exception e) {
                e.printStackTrace();
                vip = DEFAULT_VIPS;
            }

            return vip;
        }

        public List<String> getIpNats() {
            // Flattens the "ips" arrays of every object in the ipNats JSON array. For example,
            // [{"ips":["a","b"]},{}] gives [a, b]. A parse error stops the loop and returns what
            // was collected so far.
            List<String> natIpList = new ArrayList<>();
            if (TextUtils.isEmpty(ipNats)) {
                return natIpList;
            }


            try {
                JSONArray natArray = new JSONArray(ipNats);
                for (int n = 0; n < natArray.length(); n++) {
                    JSONObject natObj = natArray.getJSONObject(n);
                    JSONArray nativeIps = natObj.optJSONArray("ips");
                    if (nativeIps == null || nativeIps.length() <= 0) {
                        continue;
                    }

                    for (int i = 0; i < nativeIps.length(); i++) {
                        String ip = nativeIps.getString(i);
                        natIpList.add(ip);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return natIpList;
        }

        public ConfigParams() {
            // Starts the lists empty so callers can add entries without null checks.
            dnsList = new ArrayList<>();
            routeFullList = new ArrayList<>();
            routeSplitList = new ArrayList<>();
            routeSplitListV6 = new ArrayList<>();
            routeFullListV6 = new ArrayList<>();
        }

        public ConfigParams(Parcel in) {
            localParams = in.readParcelable(LocalOperator.LocalParams.class.getClassLoader());
            localAddr = in.readString();
            localAddrV6 = in.readString();
            svrPublicKey = in.readString();
            svrPresharedKey = in.readString();
            localPrefix = in.readInt();
            mtu = in.readInt();
            dns = in.readString();
            dnsBackup = in.readString();
            dnsList = in.createStringArrayList();
            routeFullList = in.createStringArrayList();
            routeSplitList = in.createStringArrayList();
            routeSplitListV6 = in.createStringArrayList();
            routeFullListV6 = in.createStringArrayList();
            searchDomain = in.readString();
            wgIdentifierVer = in.readString();
            dynamicDomainSplit = in.readString();
            dynamicDomainSplitWildcard = in.readString();
            dynamicDomainSplitV6 = in.readString();
            dynamicSuffixWildcardDomain = in.readString();
            dynamicDomain = in.readString();
            centralDns = in.readString();
            ipNats = in.readString();
            signToken = in.readString();
            identities = in.readString();
        }

        /**
         * Required by Parcelable to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<ConfigParams> CREATOR = new Creator<ConfigParams>() {
            @Override
            public ConfigParams createFromParcel(Parcel in) {
                return new ConfigParams(in);
            }

            @Override
            public ConfigParams[] newArray(int size) {
                return new ConfigParams[size];
            }
        };

        @Override
        public String toString() {
            return "ConfigParams{" +
                    "localParams=" + localParams +
                    ", localAddr='" + localAddr + '\'' +
                    ", localAddrV6='" + localAddrV6 + '\'' +
                    ", svrPublicKey='" + svrPublicKey + '\'' +
                    ", svrPresharedKey='" + svrPresharedKey + '\'' +
                    ", localPrefix=" + localPrefix +
                    ", mtu=" + mtu +
                    ", dns='" + dns + '\'' +
                    ", dnsBackup='" + dnsBackup + '\'' +
                    ", dnsList=" + dnsList +
                    ", routeFullList=" + routeFullList +
                    ", routeSplitList=" + routeSplitList +
                    ", routeSplitListV6=" + routeSplitListV6 +
                    ", routeFullListV6=" + routeFullListV6 +
                    ", searchDomain='" + searchDomain + '\'' +
                    ", wgIdentifierVer='" + wgIdentifierVer + '\'' +
                    ", dynamicDomainSplit='" + dynamicDomainSplit + '\'' +
                    ", dynamicDomainSplitWildcard='" + dynamicDomainSplitWildcard + '\'' +
                    ", dynamicDomainSplitV6='" + dynamicDomainSplitV6 + '\'' +
                    ", dynamicSuffixWildcardDomain='" + dynamicSuffixWildcardDomain + '\'' +
                    ", dynamicDomain='" + dynamicDomain + '\'' +
                    ", centralDns='" + centralDns + '\'' +
                    ", ipNats='" + ipNats + '\'' +
                    ", signToken='" + signToken + '\'' +
                    ", identities='" + identities + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the reads in the Parcel constructor field for field.
            dest.writeParcelable(localParams, flags);
            dest.writeString(localAddr);
            dest.writeString(localAddrV6);
            dest.writeString(svrPublicKey);
            dest.writeString(svrPresharedKey);
            dest.writeInt(localPrefix);
            dest.writeInt(mtu);
            dest.writeString(dns);
            dest.writeString(dnsBackup);
            dest.writeStringList(dnsList);
            dest.writeStringList(routeFullList);
            dest.writeStringList(routeSplitList);
            dest.writeStringList(routeSplitListV6);
            dest.writeStringList(routeFullListV6);
            dest.writeString(searchDomain);
            dest.writeString(wgIdentifierVer);
            dest.writeString(dynamicDomainSplit);
            dest.writeString(dynamicDomainSplitWildcard);
            dest.writeString(dynamicDomainSplitV6);
            dest.writeString(dynamicSuffixWildcardDomain);
            dest.writeString(dynamicDomain);
            dest.writeString(centralDns);
            dest.writeString(ipNats);
            dest.writeString(signToken);
            dest.writeString(identities);
        }
    }
}
