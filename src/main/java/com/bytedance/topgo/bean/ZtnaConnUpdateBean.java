/*
 * Holds a connection update read from JSON: a device id, an internal IP, a kick task id and an
 * integer status. Only setKickTaskId normalizes its input; the other setters store whatever they
 * are given.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;
import kotlin.text.StringsKt;

public final class ZtnaConnUpdateBean implements Serializable {
    @SerializedName("device_id")
    private String deviceId = "";
    @SerializedName("internal_ip")
    private String internalIp = "";
    @SerializedName("kick_task_id")
    private String kickTaskId;
    @SerializedName("status")
    private int status;

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getInternalIp() {
        return this.internalIp;
    }

    public final String getKickTaskId() {
        return this.kickTaskId;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }

    // Blank task ids are stored as null
    public final void setKickTaskId(String kickTaskId) {
        // The null test comes first and short-circuits, so isBlank is never called with null.
        this.kickTaskId = kickTaskId == null || StringsKt.isBlank(kickTaskId) ? null : kickTaskId;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
