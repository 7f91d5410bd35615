/*
 * The state of one VPN connection as the VPN service reports it to the app: the location and dot
 * in use, the VPN mode, the chosen export and apps, the connection entity (status, error, timings,
 * traffic statistics), and the bookkeeping of retries, MFA and where the connection was started.
 * Passed between the VPN service and the app, so it is Parcelable (carried as a serialized object).
 * Entity.params is the tunnel configuration (ServerOperator.ConfigParams).
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.topgo.base.vpn.ConnStatus;
import com.bytedance.topgo.base.vpn.ServerOperator;

import java.io.Serializable;
import java.util.List;

public class VpnInfoBean implements Parcelable, Serializable {
    public VpnLocationBean location;
    public VpnMode mode;
    public int exportId;
    public List<AppInfoBean> apps;
    public String traceId;
    public String mfaRequestId;
    /** 0 the app, 1 the home-screen widget, 2 another entry. */
    public int connectionSource;
    public long mfaConnectionGeneration;
    public String widgetConnectActionId;
    public long handshakeRetryDotCount;
    public int selectedMtu;
    public Entity entity = new Entity();

    public VpnInfoBean() {
    }

    public Entity getEntity() {
        return entity;
    }

    public VpnLocationBean getLocation() {
        return location;
    }

    public void setLocation(VpnLocationBean location) {
        this.location = location;
    }

    public VpnMode getMode() {
        return mode;
    }

    public void setMode(VpnMode mode) {
        this.mode = mode;
    }

    public int getExportId() {
        return exportId;
    }

    public List<AppInfoBean> getApps() {
        return apps;
    }

    public void resetHandshakeRetryDotCount() {
        handshakeRetryDotCount = 0;
    }

    @Override
    public String toString() {
        return "VpnInfoBean{location=" + location + ", mode=" + mode + ", entity=" + entity + ", traceId='" + traceId + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<VpnInfoBean> CREATOR = new Creator<VpnInfoBean>() {
        @Override
        public VpnInfoBean createFromParcel(Parcel source) {
            return (VpnInfoBean) source.readSerializable();
        }

        @Override
        public VpnInfoBean[] newArray(int size) {
            return new VpnInfoBean[size];
        }
    };

    /** SPLIT sends only company routes through the VPN, FULL all traffic, PROXY goes through ZTNA. */
    public enum VpnMode {
        unknow(0, "unknow"),
        SPLIT(1, "split"),
        FULL(2, "full"),
        PROXY(3, "proxy");

        private final int mode;
        private final String name;

        VpnMode(int mode, String name) {
            this.mode = mode;
            this.name = name;
        }

        public int getMode() {
            return mode;
        }

        public String getName() {
            return name;
        }
    }

    /** Traffic counters of the tunnel, as the engine reports them. */
    public static class StatisticInfo implements Serializable {
        private long sendQps;
        private long receiveQps;
        private long sendBytes;
        private long receiveBytes;

        public long getSendQps() {
            return sendQps;
        }

        public void setSendQps(long sendQps) {
            this.sendQps = sendQps;
        }

        public long getReceiveQps() {
            return receiveQps;
        }

        public void setReceiveQps(long receiveQps) {
            this.receiveQps = receiveQps;
        }

        public long getSendBytes() {
            return sendBytes;
        }

        public void setSendBytes(long sendBytes) {
            this.sendBytes = sendBytes;
        }

        public long getReceiveBytes() {
            return receiveBytes;
        }

        public void setReceiveBytes(long receiveBytes) {
            this.receiveBytes = receiveBytes;
        }
    }

    /** The connection itself: status, reconnect status, error, when it came up and its timings. */
    public static class Entity implements Serializable {
        public ConnStatus status = ConnStatus.ConnStatusInit;
        public ConnStatus reConnectStatus;
        public int errorCode;
        public String errorMessage;
        public long connectTime;
        public long apiDuration;
        public long dataDuration;
        public StatisticInfo statisticInfo;
        public ServerOperator.ConfigParams params;

        public ConnStatus getStatus() {
            return status;
        }

        public void setStatus(ConnStatus status) {
            this.status = status;
        }

        public void setReConnectStatus(ConnStatus reConnectStatus) {
            this.reConnectStatus = reConnectStatus;
        }

        public void setConnectTime(long connectTime) {
            this.connectTime = connectTime;
        }

        public void setApiDuration(long apiDuration) {
            this.apiDuration = apiDuration;
        }

        public void setDataDuration(long dataDuration) {
            this.dataDuration = dataDuration;
        }

        public StatisticInfo getStatisticInfo() {
            return statisticInfo;
        }

        public void setStatisticInfo(StatisticInfo statisticInfo) {
            this.statisticInfo = statisticInfo;
        }

        public ServerOperator.ConfigParams getParams() {
            return params;
        }

        public void setParams(ServerOperator.ConfigParams params) {
            this.params = params;
        }

        @Override
        public String toString() {
            return "Entity{status=" + status + ", errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
        }
    }
}
