/*
 * Snapshot of runtime connection state: whether it is running, the connected server IP, when the
 * connection began, the send and receive rates, when traffic was last updated, and a disposition
 * code. It is passed between Android components as a Parcelable. Setters fill it in, writeToParcel
 * flattens it and the Parcel constructor rebuilds it. Both parcel methods use one field order, and
 * any field added to one must go into the other at the same position, or every later read shifts.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class ZtnaStatusInfo implements Parcelable, Serializable {
    public static final CREATOR CREATOR = new CREATOR();
    private long connectedSince;
    private String connectedServerIp = "";
    private int dispositionCode;
    /**
     * Read through isRunning() rather than a get-prefixed getter, and written through setRunning.
     */
    private boolean isRunning;
    private long lastTrafficUpdateAt;
    private double receiveQps;
    private double sendQps;

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getConnectedServerIp() {
        return this.connectedServerIp;
    }

    public final long getConnectedSince() {
        return this.connectedSince;
    }

    public final int getDispositionCode() {
        return this.dispositionCode;
    }

    public final long getLastTrafficUpdateAt() {
        return this.lastTrafficUpdateAt;
    }

    public final double getReceiveQps() {
        return this.receiveQps;
    }

    public final double getSendQps() {
        return this.sendQps;
    }

    public final boolean isRunning() {
        return this.isRunning;
    }

    public final void setConnectedServerIp(String connectedServerIp) {
        this.connectedServerIp = connectedServerIp;
    }

    public final void setConnectedSince(long connectedSince) {
        this.connectedSince = connectedSince;
    }

    public final void setDispositionCode(int dispositionCode) {
        this.dispositionCode = dispositionCode;
    }

    public final void setLastTrafficUpdateAt(long lastTrafficUpdateAt) {
        this.lastTrafficUpdateAt = lastTrafficUpdateAt;
    }

    public final void setReceiveQps(double receiveQps) {
        this.receiveQps = receiveQps;
    }

    public final void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public final void setSendQps(double sendQps) {
        this.sendQps = sendQps;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The flag is written as one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads it back with a nonzero test.
        parcel.writeByte(this.isRunning ? (byte) 1 : (byte) 0);
        parcel.writeString(this.connectedServerIp);
        parcel.writeLong(this.connectedSince);
        parcel.writeDouble(this.sendQps);
        parcel.writeDouble(this.receiveQps);
        parcel.writeLong(this.lastTrafficUpdateAt);
        parcel.writeInt(this.dispositionCode);
    }

    public static final class CREATOR implements Parcelable.Creator<ZtnaStatusInfo> {
        private CREATOR() {
        }

        @Override
        public ZtnaStatusInfo createFromParcel(Parcel parcel) {
            return new ZtnaStatusInfo(parcel);
        }

        @Override
        public ZtnaStatusInfo[] newArray(int size) {
            return new ZtnaStatusInfo[size];
        }
    }

    public ZtnaStatusInfo(Parcel parcel) {
        this();
        // Any nonzero byte counts as true, so only 0 maps to false.
        this.isRunning = parcel.readByte() != 0;
        String readString = parcel.readString();
        // A null string from the parcel becomes "", which keeps connectedServerIp non-null as its
        // initializer does.
        if (readString == null) {
            readString = "";
        }
        this.connectedServerIp = readString;
        this.connectedSince = parcel.readLong();
        // The send rate is read before the receive rate to match the write order; swapping the
        // order on only one side would silently exchange the two values.
        this.sendQps = parcel.readDouble();
        this.receiveQps = parcel.readDouble();
        this.lastTrafficUpdateAt = parcel.readLong();
        this.dispositionCode = parcel.readInt();
    }

    public ZtnaStatusInfo() {
    }
}
