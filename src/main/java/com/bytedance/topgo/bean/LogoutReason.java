/*
 * Why the server ended the session, sent beside an error code: the scene it happened in and the
 * reason text.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogoutReason implements Serializable {
    @SerializedName("scene")
    public String scene;
    @SerializedName("reason")
    public String reason;

    public LogoutReason(String scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        return "LogoutReason{scene='" + scene + "', reason='" + reason + "'}";
    }
}
