/*
 * Groups client settings from JSON: a rate-limit block, a default VPN mode number, a proxy flag
 * and a speed-test block. isDefaultTGW is the only derived value, and it reads nothing but
 * defaultVpnMode.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ZtnaSettingBean implements Serializable {

    @SerializedName("client_rate_limit")
    private ZtnaClientRateLimitBean clientRateLimit;

    @SerializedName("default_vpn_mode")
    private int defaultVpnMode;

    @SerializedName("proxy_enable")
    private boolean proxyEnable;

    @SerializedName("speed_test")
    private ZtnaSpeedTestBean speedTest;

    public final ZtnaClientRateLimitBean getClientRateLimit() {
        return this.clientRateLimit;
    }

    public final int getDefaultVpnMode() {
        return this.defaultVpnMode;
    }

    public final boolean getProxyEnable() {
        return this.proxyEnable;
    }

    public final ZtnaSpeedTestBean getSpeedTest() {
        return this.speedTest;
    }

    /**
     * True only when defaultVpnMode is exactly 1; for example 0, the value when it is never set,
     * gives false, and so does 2.
     */
    public final boolean isDefaultTGW() {
        return this.defaultVpnMode == 1;
    }

    public final void setClientRateLimit(ZtnaClientRateLimitBean clientRateLimit) {
        this.clientRateLimit = clientRateLimit;
    }

    public final void setDefaultVpnMode(int defaultVpnMode) {
        this.defaultVpnMode = defaultVpnMode;
    }

    public final void setProxyEnable(boolean proxyEnable) {
        this.proxyEnable = proxyEnable;
    }

    public final void setSpeedTest(ZtnaSpeedTestBean speedTest) {
        this.speedTest = speedTest;
    }
}
