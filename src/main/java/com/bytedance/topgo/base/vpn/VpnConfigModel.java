/*
 * Fetches a VPN tunnel configuration from the server's /vpn/conn endpoint and turns the JSON reply
 * into a ServerOperator.ConfigParams. Callers first pass a positional string array through
 * params(), then call executeSync, which resets code and message, picks the mode from mParams[0]
 * and hands off to request. request builds the POST body from a one-time code and the parameters,
 * and sends it through a client wrapped by DpopSessionManager. It then parses addresses, DNS
 * settings, route lists and keys from the reply. On any failure it returns null and leaves the
 * reason in code and message, which getCode exposes.
 */
package com.bytedance.topgo.base.vpn;

import android.util.Base64;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.dpop.DpopRequestException;
import com.bytedance.topgo.base.otp.OtpSourceException;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.network.TopGoHost;
import com.bytedance.topgo.utils.http.HttpsClientUtil;
import com.volcengine.corplink.R;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonUtils;
import unnamed.OtpGenerator;
import unnamed.DpopSessionManager;
import unnamed.HexUtils;
import unnamed.RouteExcludeUtil;
import unnamed.SdkUtils;

public class VpnConfigModel {
    private static String logTag = "VpnConfigModel";

    /**
     * Positional inputs set by params(): 0 mode, 1 location id (only logged), 2 client public key,
     * 3 API IP, 4 API port, 5 export id, 6 sign token, 7 not-auto flag, 8 identities; indices 0, 4
     * and 5 must parse as integers.
     */
    protected String[] mParams;
    /**
     * Failure text of the last request, reset to null by executeSync and set alongside code on the
     * failure paths that classify an error.
     */
    protected String message;
    /**
     * Chosen by executeSync; when non-null its name is sent as the mode field of the request body.
     */
    VpnInfoBean.VpnMode mode = null;
    /**
     * Last result code: -1 after a reset or an unclassified failure, 0 when the server's code
     * field was 0, otherwise a server or client error code.
     */
    protected int code = -1;

    /**
     * Peeks at up to 64 KiB of the body without consuming it, so the normal body read later still
     * works; returns the JSON only when its code field is one DpopVpnRecovery treats as a recovery
     * error, and null for unreadable, non-JSON or other bodies.
     */
    private JSONObject getDpopRecoveryError(Response response) {
        try {
            String body = response.peekBody(64 * 1024).string();
            JSONObject json = new JSONObject(body);
            if (DpopVpnRecovery.isRecoveryError(json.optInt("code"))) {
                return json;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Turns a Base64 key into lowercase hex; null or empty input gives an empty string, so an
     * absent preshared key stays empty instead of reaching the decoder.
     */
    private String translatePublickey(String key) {
        if (key == null || "".equals(key)) {
            return "";
        }
        SdkUtils.bracketTag(logTag);
        key = HexUtils.toHex(Base64.decode(key, Base64.DEFAULT)).toLowerCase();
        SdkUtils.bracketTag(logTag);
        return key;
    }

    /**
     * Performs one synchronous request and parse and returns null on any failure; every exit
     * closes the HTTP client, and once a response exists the finally block also closes it.
     */
    private ServerOperator.ConfigParams request(int timeout) {
        ServerOperator.ConfigParams config = null;
        String nextCode = null;
        try {
            // The one-time code comes from the current counter value; a failure here is only
            // logged, leaving nextCode null, and the request still goes ahead.
            nextCode = OtpGenerator.localCode();
        } catch (OtpSourceException e) {
            SdkUtils.logError(logTag, "[-] failed to get otp", e);
        }

        if (nextCode == null) {
            SdkUtils.logError(logTag, "[-] null == nextCode", null);
        }

        OkHttpClient vpnHttpClient = HttpsClientUtil.getVpnHttpClient(timeout, timeout, timeout);
        Response response = null;
        JSONObject requestBody = new JSONObject();
        try {
            if (mode != null) {
                requestBody.put("mode", mode.getName());
            }
            requestBody.put("public_key", mParams[2]);
            requestBody.put("otp", nextCode);
            // mParams[5] must be numeric: a NumberFormatException is not a JSONException, so it
            // propagates out of request.
            requestBody.put("export_id", Integer.parseInt(mParams[5]));
            requestBody.put("sign_token", mParams[6]);
            requestBody.put("not_auto", Boolean.parseBoolean(mParams[7]));
            requestBody.put("identities", mParams[8]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        String host = TopGoHost.getVpnDomain();
        SdkUtils.logInfo(logTag, "[-] domain = " + host + "ip= " + mParams[4]);

        // The URL is the API base built from IP mParams[3] and port mParams[4] with /vpn/conn
        // appended.
        String urlstr = VpnLocationBean.getApiUrl(mParams[3], Integer.parseInt(mParams[4])) + "/vpn/conn";
        SdkUtils.logInfo(logTag, "request url = " + urlstr);
        try {
            // Wraps the client for DPoP signing of this URL before posting; both calls share one
            // catch, so signing and transport failures take the same exit.
            vpnHttpClient = DpopSessionManager.createVpnClient(vpnHttpClient, urlstr);
            response = HttpsClientUtil.requestPostJsonSync(vpnHttpClient, urlstr, requestBody, headers, true, false);
        } catch (Exception e) {
            SdkUtils.logError(logTag, "[-] failed to request vpn config", e);
            // Only two exception types get a specific code and message: a DPoP signing failure
            // gets 20210011, and a TLS handshake failure caused by a certificate error maps to
            // ConnStatus.ConfigCertError; any other exception leaves code at -1.
            if (e instanceof DpopRequestException) {
                code = 20210011;
                message = "\u8bbe\u5907\u5b89\u5168\u7b7e\u540d\u5931\u8d25";
            } else if (e instanceof javax.net.ssl.SSLHandshakeException && e.getCause() instanceof java.security.cert.CertificateException) {
                code = ConnStatus.ConfigCertError.getCode();
                message = ConnStatus.ConfigCertError.getMsg();
            }
            HttpsClientUtil.close(vpnHttpClient);
            return null;
        }

        SdkUtils.logInfo(logTag, "conn resp=" + response);
        // A null response without an exception leaves code and message as executeSync reset them.
        if (response == null) {
            SdkUtils.logError(logTag, "[-] failed to request params, return null", null);
            HttpsClientUtil.close(vpnHttpClient);
            return null;
        }

        try {
            config = new ServerOperator.ConfigParams();
            int statusCode = response.code();
            // Checked before the HTTP status, so a DPoP recovery error is reported with the
            // server's own code and message whatever the status.
            JSONObject dpopError = getDpopRecoveryError(response);
            if (dpopError != null) {
                code = dpopError.optInt("code");
                message = dpopError.optString("message");
                return null;
            } else if (statusCode != 200) {
                SdkUtils.logError(logTag, "[-] failed to request params, statusCode = " + statusCode, null);
                // A non-200 status is offset into a client range, e.g. HTTP 503 becomes 21020503.
                code = statusCode + 21020000;
                message = TopGoApplication.instance.getString(R.string.vpn_http_error);
                return null;
            } else {
                response.toString();
                SdkUtils.bracketTag(logTag);
                // string() consumes the body, which is why the recovery check above only peeks.
                String bodyString = response.body().string();
                JSONObject rootJson = new JSONObject(bodyString);
                // getInt throws when code is missing, so such a reply ends in the parse-failure
                // catch.
                code = rootJson.getInt("code");

                // Server code 3002 is mapped to a client-side error code
                if (code == 3002) {
                    code = 20210002;
                }

                // Any nonzero code, including the mapped 20210002, returns null with the server's
                // message.
                if (code != 0) {
                    message = rootJson.optString("message");
                    SdkUtils.logError(logTag, "[-] failed to request params, code != 0, code = " + code, null);
                    return null;
                }

                // Required fields use getString, getInt and getJSONObject and abort the whole
                // parse if absent; optional ones use opt variants, e.g. a missing ip_mask gives -1
                // and missing strings give an empty string.
                JSONObject dataJson = rootJson.getJSONObject("data");
                config.localAddr = dataJson.getString("ip");
                config.localAddrV6 = dataJson.getString("ipv6");
                config.localPrefix = dataJson.optInt("ip_mask", -1);
                config.svrPublicKey = dataJson.getString("public_key");
                config.svrPresharedKey = dataJson.optString("preshared_key");
                config.signToken = dataJson.optString("sign_token");
                config.identities = dataJson.optString("identities");

                JSONObject settingJson = dataJson.getJSONObject("setting");
                config.mtu = settingJson.getInt("vpn_mtu");
                config.dns = settingJson.getString("vpn_dns");
                config.dnsBackup = settingJson.optString("vpn_dns_backup");

                // Optional arrays are copied element by element; a missing array leaves that list
                // untouched.
                JSONArray dnsArray = settingJson.optJSONArray("vpn_dns_domain_split");
                if (dnsArray != null) {
                    for (int i = 0; i < dnsArray.length(); i++) {
                        config.dnsList.add(dnsArray.getString(i));
                    }
                }
                config.dynamicDomainSplit = settingJson.optString("vpn_dynamic_domain_route_split");
                config.dynamicDomainSplitV6 = settingJson.optString("v6_vpn_dynamic_domain_route_split");
                config.dynamicDomainSplitWildcard = settingJson.optString("vpn_wildcard_dynamic_domain_route_split");
                config.dynamicSuffixWildcardDomain = settingJson.optString("suffix_wildcard_dynamic_domain_route_split");
                config.dynamicDomain = settingJson.optString("dynamic_domain");
                config.centralDns = settingJson.optString("central_dns");
                config.ipNats = settingJson.optString("ip_nats");

                JSONArray routeFullArray = settingJson.optJSONArray("vpn_route_full");
                if (routeFullArray != null) {
                    for (int i = 0; i < routeFullArray.length(); i++) {
                        config.routeFullList.add(routeFullArray.getString(i));
                    }
                }

                // Split routes are checked against the API server's IP, and a route that covers it
                // is replaced by the output of RouteExcludeUtil.excludeRoutes for that route with
                // apiIp/32 excluded.
                JSONArray routeSplitArray = settingJson.optJSONArray("vpn_route_split");
                if (routeSplitArray != null) {
                    for (int i = 0; i < routeSplitArray.length(); i++) {
                        String route = routeSplitArray.getString(i);
                        String apiIp = mParams[3];
                        try {
                            if (!route.contains("/")) {
                                route += "/32";
                            }
                            if (CommonUtils.routeContains(apiIp, route)) {
                                SdkUtils.logInfo(logTag, "apiIp in split route table, apiIp: " + apiIp + ", route: " + route);
                                List<String> routeList = new ArrayList<>();
                                List<String> excludeRouteList = new ArrayList<>();
                                routeList.add(route);
                                excludeRouteList.add(apiIp + "/" + "32");
                                List<String> excludeRoutes =  RouteExcludeUtil.excludeRoutes(routeList, excludeRouteList);
                                SdkUtils.logInfo(logTag, "add exclude route list: " + TopGoApplication.getGson().toJson(excludeRoutes));
                                for (String excludeRoute: excludeRoutes) {
                                    config.routeSplitList.add(excludeRoute);
                                    SdkUtils.logInfo(logTag, "add exclude route : " + excludeRoute);
                                }
                            } else {
                                // A route that does not cover the API IP is added as the server
                                // sent it, without the /32 suffix added above.
                                config.routeSplitList.add(routeSplitArray.getString(i));
                            }
                        } catch (Exception e) {
                            // If the check or the exclusion throws, the original route is kept, so
                            // one bad entry neither drops the route nor aborts the parse.
                            config.routeSplitList.add(routeSplitArray.getString(i));
                            SdkUtils.logError(logTag, "[+] add route error", e);
                        }
                    }
                }

                JSONArray routeSplitV6Array = settingJson.optJSONArray("v6_route_split");
                if (routeSplitV6Array != null) {
                    for (int i = 0; i < routeSplitV6Array.length(); i++) {
                        config.routeSplitListV6.add(routeSplitV6Array.getString(i));
                    }
                }

                JSONArray routeFullV6Array = settingJson.optJSONArray("v6_route_full");
                if (routeFullV6Array != null) {
                    for (int i = 0; i < routeFullV6Array.length(); i++) {
                        config.routeFullListV6.add(routeFullV6Array.getString(i));
                    }
                }

                config.wgIdentifierVer = dataJson.optString("protocol_version");
                // Both keys go from Base64 to lowercase hex only after every required field has
                // parsed.
                config.svrPublicKey = translatePublickey(config.svrPublicKey);
                config.svrPresharedKey = translatePublickey(config.svrPresharedKey);
            }
            return config;
        } catch (Exception e) {
            // Covers JSON errors, missing required fields and read errors; code keeps the value it
            // had reached, so a null result with getCode() of 0 means the server accepted but the
            // data could not be parsed.
            SdkUtils.logError(logTag, "[-] failed to parse vpn config", null);
            return null;
        } finally {
            // Runs on every exit after the response arrived, including the early returns above.
            HttpsClientUtil.close(response);
            HttpsClientUtil.close(vpnHttpClient);
        }
    }

    /**
     * Resets code and message so a reused instance reports no stale result, then maps mParams[0]
     * to a mode; any value other than FULL's mode falls back to SPLIT.
     */
    public ServerOperator.ConfigParams executeSync(int timeOut) {
        code = -1;
        message = null;

        int mode = Integer.parseInt(mParams[0]);
        if (mode == VpnInfoBean.VpnMode.FULL.getMode()) {
            this.mode = VpnInfoBean.VpnMode.FULL;
        } else if (mode == VpnInfoBean.VpnMode.SPLIT.getMode()) {
            this.mode = VpnInfoBean.VpnMode.SPLIT;
        } else {
            this.mode = VpnInfoBean.VpnMode.SPLIT;
        }

        SdkUtils.logInfo(logTag, "[+] mode = " + this.mode.getName());
        SdkUtils.logInfo(logTag, new StringBuilder("[+] locId = ").append(mParams[1]).toString());
        SdkUtils.logInfo(logTag, new StringBuilder("[+] pubKey = ").append(mParams[2]).toString());
        SdkUtils.logInfo(logTag, new StringBuilder("[+] apiIp = ").append(mParams[3]).toString());
        SdkUtils.logInfo(logTag, new StringBuilder("[+] apiPort = ").append(mParams[4]).toString());
        SdkUtils.logInfo(logTag, new StringBuilder("[+] export_id = ").append(mParams[5]).toString());
        SdkUtils.logInfo(logTag, new StringBuilder("[+] not_auto = ").append(mParams[7]).toString());
        SdkUtils.logInfo(logTag, new StringBuilder("[+] identities = ").append(mParams[8]).toString());
        SdkUtils.logInfo(logTag, "[+] timeout = " + timeOut);

        return request(timeOut);
    }

    public int getCode() {
        return code;
    }

    /**
     * Stores the varargs array itself; it needs at least nine entries, since executeSync and
     * request read index 8.
     */
    public VpnConfigModel params(String... params) {
        this.mParams = params;
        return this;
    }
}
