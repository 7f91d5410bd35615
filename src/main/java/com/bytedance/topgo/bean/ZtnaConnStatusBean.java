/*
 * Carries a connection status record with an expiry value, a kick task id and a reason, read from
 * JSON through the SerializedName names and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must stay in step: both use the order expiredAt,
 * reason, kickTaskId, so reordering one side alone would put the strings into the wrong fields.
 * The string fields start as "" and a null read from the parcel is turned back into "", so the
 * getters return null only if a setter stored null.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ZtnaConnStatusBean implements Parcelable, Serializable {
    /**
     * Android looks up the Parcelable creator through a public static field with exactly this
     * name, so it must keep both the name and the modifiers.
     */
    public static final CREATOR CREATOR = new CREATOR();
    @SerializedName("expired_at")
    private long expiredAt;
    @SerializedName("kick_task_id")
    private String kickTaskId = "";
    @SerializedName("reason")
    private String reason = "";

    @Override
    public int describeContents() {
        return 0;
    }

    public final long getExpiredAt() {
        return this.expiredAt;
    }

    public final String getKickTaskId() {
        return this.kickTaskId;
    }

    public final String getReason() {
        return this.reason;
    }

    public final void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public final void setKickTaskId(String kickTaskId) {
        this.kickTaskId = kickTaskId;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.expiredAt);
        parcel.writeString(this.reason);
        parcel.writeString(this.kickTaskId);
    }

    public static final class CREATOR implements Parcelable.Creator<ZtnaConnStatusBean> {
        private CREATOR() {
        }

        @Override
        public ZtnaConnStatusBean createFromParcel(Parcel parcel) {
            return new ZtnaConnStatusBean(parcel);
        }

        @Override
        public ZtnaConnStatusBean[] newArray(int size) {
            return new ZtnaConnStatusBean[size];
        }
    }

    /**
     * Reads in the same order writeToParcel writes; a missing string comes back as null and is
     * replaced by "" so the field keeps its non-null default.
     */
    public ZtnaConnStatusBean(Parcel parcel) {
        this();
        this.expiredAt = parcel.readLong();
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        this.reason = readString;
        String readKickTaskId = parcel.readString();
        this.kickTaskId = readKickTaskId == null ? "" : readKickTaskId;
    }

    public ZtnaConnStatusBean() {
    }
}
