/*
 * Stand-in for the HeyTap (OPPO) push SDK's callback after the app's notification switch was set
 * (vendor aar, not public).
 */
package com.heytap.msp.push.callback;

public interface ISetAppNotificationCallBackService {
    void onSetAppNotificationSwitch(int responseCode);
}
