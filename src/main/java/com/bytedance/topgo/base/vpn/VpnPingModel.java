/*
 * Asks a VPN node whether it answers: GET /vpn/ping on the node's API address, true when the node
 * replies with code 0. Used like VpnConfigModel: params(apiIp, apiPort), then executeSync().
 */
package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.utils.http.HttpsClientUtil;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import unnamed.SdkUtils;

/**
 * Stores one node's address through params, then executeSync builds a short-lived client, sends
 * one GET, reads the JSON reply's code and returns a Boolean typed as Object; every failure path
 * gives false rather than throwing.
 */
public class VpnPingModel {
    private static final String logTag = "VpnPingModel";
    private String apiIp;
    private int apiPort;

    /**
     * Integer.parseInt throws on a null or non-numeric port, and params must run before
     * executeSync.
     */
    public VpnPingModel params(String apiIp, String apiPort) {
        this.apiIp = apiIp;
        this.apiPort = Integer.parseInt(apiPort);
        return this;
    }

    public Object executeSync() {
        OkHttpClient client = HttpsClientUtil.getVpnHttpClient(3, 3, 3);
        Response response = null;
        try {
            String url = VpnLocationBean.getApiUrl(apiIp, apiPort) + "/vpn/ping";
            response = HttpsClientUtil.requestGetSync(client, url, null, null, true);
            // A non-200 status or missing body counts as unreachable, not as an error.
            if (response == null || response.code() != 200 || response.body() == null) {
                return false;
            }
            // A reply without "code" reads as -1, so it gives false; a non-JSON body throws and
            // ends in the catch below.
            return new JSONObject(response.body().string()).optInt("code", -1) == 0;
        } catch (Exception e) {
            SdkUtils.logError(logTag, "ping " + apiIp + ":" + apiPort + " failed", e);
            return false;
        } finally {
            // This runs on every path, including the early returns, so each call closes its own
            // response and client.
            HttpsClientUtil.close(response);
            HttpsClientUtil.close(client);
        }
    }
}
