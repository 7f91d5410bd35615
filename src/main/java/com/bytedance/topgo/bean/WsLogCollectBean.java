/*
 * A log-collection task from the server: its id, the upload url, and the expiry time in seconds
 * after which it is reported as expired instead of run.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsLogCollectBean implements Serializable {
    @SerializedName("task_id")
    public String taskId;
    @SerializedName("url")
    public String url;
    @SerializedName("expired_at")
    public long expiredAt;

    @Override
    public String toString() {
        return "WsLogCollectBean{taskId='" + taskId + "', expiredAt=" + expiredAt + '}';
    }
}
