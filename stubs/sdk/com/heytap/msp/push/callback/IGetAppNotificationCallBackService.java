/*
 * Stand-in for the HeyTap (OPPO) push SDK's callback with the app's notification switch (vendor
 * aar, not public).
 */
package com.heytap.msp.push.callback;

public interface IGetAppNotificationCallBackService {
    void onGetAppNotificationSwitch(int responseCode, int appSwitch);
}
