/*
 * Stand-in for the HeyTap (OPPO) push SDK's result callback (vendor aar, not public): one method
 * per command result, each with the SDK's response code.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, boolean status);

    void onGetNotificationStatus(int responseCode, boolean status);

    void onError(int errorCode, String message);
}
