/*
 * What the client reports to a VPN node when it connects (type 100) or disconnects (type 101):
 * the node's name and API address, the tunnel address and public key of this device, and the VPN
 * mode.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

public class VpnReportBean implements Serializable {
    private final int reportType;
    private final String name;
    private final String apiIp;
    private final int apiPort;
    private final String ip;
    private final String publicKey;
    private final String mode;

    public VpnReportBean(int reportType, String name, String apiIp, int apiPort, String ip, String publicKey, String mode) {
        this.reportType = reportType;
        this.name = name;
        this.apiIp = apiIp;
        this.apiPort = apiPort;
        this.ip = ip;
        this.publicKey = publicKey;
        this.mode = mode;
    }

    public int getReportType() {
        return reportType;
    }

    public String getName() {
        return name;
    }

    public String getApiIp() {
        return apiIp;
    }

    public int getApiPort() {
        return apiPort;
    }

    public String getIp() {
        return ip;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "VpnReportBean{reportType=" + reportType + ", name='" + name + "', apiIp='" + apiIp + "', apiPort=" + apiPort + '}';
    }
}
