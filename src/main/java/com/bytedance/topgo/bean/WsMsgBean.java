/*
 * One message from the server's web socket: its id (acknowledged back), its action, and its
 * payload, a JSON document carried as a string.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsMsgBean implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("action")
    private String action;
    @SerializedName("data")
    private String data;

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
