/*
 * Stand-in for the push SDK's registration callback (Umeng push, vendor, not public): the device
 * token on success, an error code and text on failure.
 */
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
