/*
 * Outcome of a log-collection upload, reported back to the server: code 0 for done, 1 for
 * failed, with a message and the task id.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

public class UploadLogResultBean implements Serializable {
    public int code;
    public String msg;
    public String taskId;

    public UploadLogResultBean(int code, String msg, String taskId) {
        this.code = code;
        this.msg = msg;
        this.taskId = taskId;
    }
}
