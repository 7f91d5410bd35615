/*
 * USB debugging state for the security check and its report: 1 when adb is enabled, 0 when it is
 * off (or the setting cannot be read).
 */
@file:JvmName("UsbStatus")

package unnamed

import android.content.Context
import android.provider.Settings

fun usbStatus(context: Context): Int =
    try {
        Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0)
    } catch (e: Exception) {
        SdkUtils.logError("SecurityChecker", "failed to read adb_enabled", e)
        0
    }
