/*
 * Carries the values used to start a tunnel interface: MTU, tunnel address, prefix length and a
 * generation value, passed between Android components as a Parcelable. The no-arg constructor sets
 * the defaults MTU 1400, prefix 24 and an empty address. The Parcel constructor sets the same
 * defaults and then overwrites every field from the parcel. writeToParcel and the Parcel
 * constructor share the order mtu, tunAddress, tunPrefix, generation, and they must change
 * together.
 */
package com.bytedance.topgo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class ZtnaStartParams implements Parcelable, Serializable {
    public static final CREATOR CREATOR = new CREATOR();
    private long generation;
    private int mtu;
    private String tunAddress;
    private int tunPrefix;

    public static final class CREATOR implements Parcelable.Creator<ZtnaStartParams> {
        private CREATOR() {
        }

        @Override
        public ZtnaStartParams createFromParcel(Parcel parcel) {
            return new ZtnaStartParams(parcel);
        }

        @Override
        public ZtnaStartParams[] newArray(int size) {
            return new ZtnaStartParams[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final long getGeneration() {
        return this.generation;
    }

    public final int getMtu() {
        return this.mtu;
    }

    public final String getTunAddress() {
        return this.tunAddress;
    }

    public final int getTunPrefix() {
        return this.tunPrefix;
    }

    public final void setGeneration(long generation) {
        this.generation = generation;
    }

    public final void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public final void setTunAddress(String tunAddress) {
        this.tunAddress = tunAddress;
    }

    public final void setTunPrefix(int tunPrefix) {
        this.tunPrefix = tunPrefix;
    }

    @Override
    public String toString() {
        // Leaves out generation, so two instances that differ only in generation print the same
        // text.
        return "ZtnaStartParams(mtu=" + this.mtu + ", tunAddress='" + this.tunAddress + "', tunPrefix=" + this.tunPrefix + ')';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mtu);
        parcel.writeString(this.tunAddress);
        parcel.writeInt(this.tunPrefix);
        parcel.writeLong(this.generation);
    }

    public ZtnaStartParams() {
        this.tunAddress = "";
        this.mtu = 1400;
        this.tunPrefix = 24;
    }

    public ZtnaStartParams(Parcel parcel) {
        this.tunAddress = "";
        this.mtu = 1400;
        this.tunPrefix = 24;
        this.mtu = parcel.readInt();
        String readString = parcel.readString();
        // A null string from the parcel becomes "", so tunAddress is non-null after unparceling.
        this.tunAddress = readString == null ? "" : readString;
        this.tunPrefix = parcel.readInt();
        this.generation = parcel.readLong();
    }
}
