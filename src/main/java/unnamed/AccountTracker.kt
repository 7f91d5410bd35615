/*
 * Notes in the app log which guest account a visitor authorisation is for (its id and reason,
 * never the mobile number).
 */
package unnamed

import com.bytedance.topgo.bean.WifiScanResultBean

class AccountTracker {
    fun track(account: WifiScanResultBean.WifiAccount?) {
        SdkUtils.logInfo("GuestWifiViewModel", if (account == null) "authorise: no account chosen" else "authorise: account ${account.id} reason ${account.reason}")
    }
}
