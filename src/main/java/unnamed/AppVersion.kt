/*
 * The app's version name as the package manager reports it ("" when it cannot be read).
 */
package unnamed

import android.content.Context

fun getAppVersionName(context: Context): String = try {
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
} catch (e: Exception) {
    SdkUtils.logError("AppVersion", "no version name", e)
    ""
}
