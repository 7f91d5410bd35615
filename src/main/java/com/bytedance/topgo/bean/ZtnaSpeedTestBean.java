/*
 * Holds speed-test settings: an enable flag, false unless set, and an interval that the
 * constructor sets to 300 until setInterval replaces it.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class ZtnaSpeedTestBean implements Serializable {

    @SerializedName("enable")
    private boolean enable;

    @SerializedName("interval")
    private int interval;

    public ZtnaSpeedTestBean() {
        this.interval = 300;
    }

    public final boolean getEnable() {
        return this.enable;
    }

    public final int getInterval() {
        return this.interval;
    }

    public final void setEnable(boolean enable) {
        this.enable = enable;
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }
}
