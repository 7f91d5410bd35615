/*
 * Envelope shared by server responses, holding a status code, a message, an action, a typed
 * payload and a logout reason.
 */
package com.bytedance.topgo.network;

import com.bytedance.topgo.bean.LogoutReason;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> implements Serializable {
    /**
     * Filled from either the code key or the status key. BaseRxRepository treats 0 as success and
     * any other value as failure.
     */
    @SerializedName(value= "code", alternate = {"status"})
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("action")
    public String action;

    @SerializedName("data")
    public T data;

    @SerializedName("logout_reason")
    public LogoutReason logoutReason;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", action='" + action + '\'' +
                ", data=" + data +
                ", logoutReason=" + logoutReason +
                '}';
    }
}
