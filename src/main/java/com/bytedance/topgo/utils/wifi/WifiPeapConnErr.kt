/*
 * Why an employee Wi-Fi (802.1X) connection attempt failed: the code the connect screens report
 * and the message resource they show for it.
 */
package com.bytedance.topgo.utils.wifi

import com.volcengine.corplink.R

enum class WifiPeapConnErr(val code: Int, val msg: Int) {
    /** The system could not join the network (no result, rejected profile, timeout). */
    ERR_COULD_NOT_CONNECT(1, R.string.wifi_err_could_not_connect),
    /** The RADIUS server refused the account, password or certificate. */
    ERR_AUTHENTICATION_OCCURRED(2, R.string.wifi_err_authentication),
    /** A saved profile of the same network could not be replaced. */
    ERR_OLD_CONFIG_EXIST(3, R.string.wifi_err_old_config),
    /** Wi-Fi could not be turned on. */
    ERR_ENABLE_WIFI(4, R.string.wifi_err_enable_wifi),
    /** The location permission that Wi-Fi configuration needs is missing. */
    ERR_NO_PERMISSION(5, R.string.wifi_err_no_permission),
}
