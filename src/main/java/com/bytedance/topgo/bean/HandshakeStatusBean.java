/*
 * Records whether a handshake was sent and completed, each with a timestamp. A record can come
 * from a pipe-delimited string through parse, from an Android Parcel through CREATOR, or from Java
 * serialization. It can also be written back to a Parcel. The Parcel writer and the Parcel
 * constructor must handle the four fields in the same order and with the same widths.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import unnamed.StringBuilderUtils;

public class HandshakeStatusBean implements Parcelable, Serializable {
    /**
     * CREATOR is what the Android runtime uses to rebuild instances from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<HandshakeStatusBean> CREATOR = new Parcelable.Creator<HandshakeStatusBean>() {
        @Override
        public HandshakeStatusBean createFromParcel(Parcel parcel) {
            return new HandshakeStatusBean(parcel);
        }

        @Override
        public HandshakeStatusBean[] newArray(int size) {
            return new HandshakeStatusBean[size];
        }
    };

    private boolean isSend;
    private long sendTime;
    private boolean isComplete;
    private long completeTiem;

    public HandshakeStatusBean() {
    }

    /** Parses a "send|sendTime|complete|completeTime" record; returns null if it does not have four parts. */
    public static HandshakeStatusBean parse(String string) {
        // split drops trailing empty strings, so "1|5|0|" yields three parts and returns null.
        // "1|x|0|7" has four parts but throws NumberFormatException from parseLong, and a null
        // input throws before any check.
        String[] values = string.split("\\|");
        if (values.length != 4) {
            return null;
        }
        HandshakeStatusBean handshakeStatus = new HandshakeStatusBean();
        // Only the exact text 1 counts as true; 0, true or an empty part all give false.
        handshakeStatus.isSend = "1".equals(values[0]);
        handshakeStatus.sendTime = Long.parseLong(values[1]);
        handshakeStatus.isComplete = "1".equals(values[2]);
        handshakeStatus.completeTiem = Long.parseLong(values[3]);
        return handshakeStatus;
    }

    public long getCompleteTiem() {
        return this.completeTiem;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public boolean isComplete() {
        return this.isComplete;
    }

    public boolean isSend() {
        return this.isSend;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setCompleteTiem(long completeTiem) {
        this.completeTiem = completeTiem;
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        return StringBuilderUtils.appendAndClose(new StringBuilder("HandshakeStatusBean{isSend=").append(this.isSend).append(", sendTime=")
                .append(this.sendTime).append(", isComplete=").append(this.isComplete).append(", completeTiem="), this.completeTiem,
                '}');
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each boolean travels as one byte, 1 or 0, followed by its long. The order of send flag,
        // send time, complete flag and complete time must match the Parcel constructor.
        parcel.writeByte((byte) (this.isSend ? 1 : 0));
        parcel.writeLong(this.sendTime);
        parcel.writeByte((byte) (this.isComplete ? 1 : 0));
        parcel.writeLong(this.completeTiem);
    }

    public HandshakeStatusBean(Parcel parcel) {
        // Any nonzero byte reads as true, which covers the 1 written by writeToParcel.
        this.isSend = parcel.readByte() != 0;
        this.sendTime = parcel.readLong();
        this.isComplete = parcel.readByte() != 0;
        this.completeTiem = parcel.readLong();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

}
