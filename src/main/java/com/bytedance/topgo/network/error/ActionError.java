/*
 * A server answer whose envelope code is not 0, turned into an exception: the code, the message,
 * the action the client should take and, when the session was ended, why.
 */
package com.bytedance.topgo.network.error;

import com.bytedance.topgo.bean.LogoutReason;

public class ActionError extends Exception {
    public final int errorCode;
    public final String errorMessage;
    public final String action;
    public final LogoutReason logoutReason;

    public ActionError(int errorCode, String errorMessage, String action) {
        this(errorCode, errorMessage, action, null);
    }

    public ActionError(int errorCode, String errorMessage, String action, LogoutReason logoutReason) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.action = action;
        this.logoutReason = logoutReason;
    }

    @Override
    public String toString() {
        return "ActionError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "', action='" + action + "'}";
    }
}
