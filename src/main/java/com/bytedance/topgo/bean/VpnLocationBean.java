/*
 * A VPN location as the node list shows it: a name (the "Auto" location lets the client pick),
 * its dots (the nodes that serve it, the first one describing the location), and the dot in use.
 * A dot carries its addresses and ports, the VPN modes and protocols it supports, the connection
 * keep-alive and detection settings the server gives for it, and the ping results the client
 * records on it.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VpnLocationBean implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("ip")
    public String ip;
    @SerializedName("type")
    public String type;
    @SerializedName("icon")
    public String icon;
    @SerializedName("vpn_dot_beans")
    public List<VpnDotBean> vpnDotBeans;
    public VpnDotBean currentDotBean;
    public boolean isAuto;

    /**
     * The base url of a node's API: ip:port, with an IPv6 address in brackets, over the scheme of
     * the company server the app is activated against (https, or http for a plain-http server).
     */
    public static String getApiUrl(String ip, int port) {
        String host = ip != null && ip.contains(":") && !ip.startsWith("[") ? "[" + ip + "]" : ip;
        String server = unnamed.AppConfig.getString("activate_host", "");
        String scheme = server != null && server.startsWith("http://") ? "http://" : "https://";
        return scheme + host + ":" + port;
    }

    /** The node of this location a connect is using or trying. */
    public VpnDotBean getCurrentDot() {
        return currentDotBean;
    }

    public boolean isAuto() {
        return isAuto || "Auto".equalsIgnoreCase(name);
    }

    public VpnDotBean getFirstDot() {
        return vpnDotBeans == null || vpnDotBeans.isEmpty() ? null : vpnDotBeans.get(0);
    }

    /** A dedicated line (type "dedicated"), kept for its own users: ping rounds skip it. */
    public boolean isDeticated() {
        return "dedicated".equals(type);
    }

    public boolean isCloudNode() {
        VpnDotBean first = getFirstDot();
        return "cloud".equals(first != null ? first.type : type);
    }

    @Override
    public String toString() {
        return "VpnLocationBean{id=" + id + ", name='" + name + "', currentDotBean=" + currentDotBean + '}';
    }

    /** A next-generation server of a dot, by zone, with its DNS. */
    public static class VpnNextGenBean implements Serializable {
        @SerializedName("zone_name")
        public String zoneName;
        @SerializedName("dns")
        public String dns;
    }

    public static class VpnDotBean implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("type")
        public String type;
        @SerializedName("icon")
        public String icon;
        @SerializedName("ip")
        public String apiIp;
        @SerializedName("api_port")
        public int apiPort;
        @SerializedName("vpn_port")
        public int vpnPort;
        @SerializedName("backup_ips")
        public List<String> backupIps;
        @SerializedName("ip4_domain")
        public String ip4Domain;
        /** 0 both modes, 1 split only, 2 full only. */
        @SerializedName("mode")
        public int mode;
        /** 0 UDP, 1 TCP, 2 both. */
        @SerializedName("protocol_mode")
        public int protocolMode;
        @SerializedName("timeout")
        public int timeout;
        @SerializedName("support_reconnect")
        public boolean reconnect;
        @SerializedName("exclude")
        public boolean exclude;
        @SerializedName("next_gen_servers")
        public List<VpnNextGenBean> nextGenServers;
        @SerializedName("next_gen_server_auto")
        public VpnNextGenBean nextGenServerAuto;
        @SerializedName("protocol_detect_enable")
        public boolean isProtocolDetectEnable;
        @SerializedName("protocol_bad_network_count")
        public int protocolBadNetworkCount;
        @SerializedName("protocol_refresh_timeout_count")
        public int protocolRefreshTimeoutCount;
        @SerializedName("protocol_udp2tcp_timeout_count")
        public int protocolUdp2tcpTimeoutCount;
        @SerializedName("protocol_tcp2udp_available_count")
        public int protocolTcp2udpAvailableCount;
        @SerializedName("mtu_detect_enable")
        public boolean isMtuDetectEnable;
        @SerializedName("mtu_detect_interval")
        public int mtuDetectInterval;
        @SerializedName("mtu_detect_max_count")
        public int mtuDetectMaxCount;
        @SerializedName("dis_conn_idle_enable")
        public boolean disConnIdleEnable;
        @SerializedName("dis_conn_idle_time")
        public int disConnIdleTime;
        @SerializedName("dis_conn_idle_threshold")
        public long disConnIdleThreshold;
        @SerializedName("dis_conn_overtime_enable")
        public boolean disConnOvertimeEnable;
        @SerializedName("dis_conn_overtime_max_time")
        public int disConnOvertimeMaxTime;
        @SerializedName("dis_conn_detect_enable")
        public boolean disConnDetectEnable;
        @SerializedName("dis_conn_detect_interval")
        public int disConnDetectInterval;
        @SerializedName("dis_conn_detect_timeout")
        public int disConnDetectTimeout;
        @SerializedName("dis_conn_detect_ip")
        public String disConnDetectIp;
        @SerializedName("dis_conn_detect_port")
        public int disConnDetectPort;

        /** Client-side ping state. */
        public boolean hastest;
        public boolean testOk;
        public long delay;
        public String fastIp;
        public int tryCount;

        public String getApiIp() {
            return apiIp;
        }

        public boolean needExclude() {
            return exclude;
        }

        public boolean supportReconnect() {
            return reconnect;
        }

        public boolean supportFull() {
            return mode != 1;
        }

        public boolean supportSplit() {
            return mode != 2;
        }

        public boolean supportUdp() {
            return protocolMode != 1;
        }

        public boolean supportTcp() {
            return protocolMode != 0;
        }

        @Override
        public String toString() {
            return "VpnDotBean{id=" + id + ", name='" + name + "', apiIp='" + apiIp + "', apiPort=" + apiPort + ", delay=" + delay + '}';
        }
    }
}
