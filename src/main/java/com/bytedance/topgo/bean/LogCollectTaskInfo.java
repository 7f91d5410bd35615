/*
 * Wraps a single WsLogCollectBean read from the key task_info; it stays null when nothing was set.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class LogCollectTaskInfo {
    @SerializedName("task_info")
    private WsLogCollectBean taskInfo;

    public final WsLogCollectBean getTaskInfo() {
        return this.taskInfo;
    }

    public final void setTaskInfo(WsLogCollectBean wsLogCollectBean) {
        this.taskInfo = wsLogCollectBean;
    }
}
