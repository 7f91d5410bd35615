/*
 * The safe-mode screen's buttons: 0 "send logs" opens the log-upload page, 1 "upgrade" installs
 * the update on offer (an already downloaded APK, else download it; the store without one), 2
 * "clear data and restart" wipes what the app keeps (its KV stores but the crash records, the
 * preferences, databases, files and caches) and starts the app again in a new process.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Process
import android.view.View
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.safemode.SafeModeActivity
import com.tencent.mmkv.MMKV
import java.io.File

class SafeModeClickListener(private val kind: Int, private val activity: SafeModeActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> activity.startActivity(
                Intent(activity, FeedbackActivity::class.java).putExtra(FeedbackActivity.EXTRA_FROM_UPLOAD_LOG, true)
            )
            1 -> {
                val setting = activity.vpnSetting
                if (setting?.update == null) {
                    activity.openMarket()
                } else if (!setting.md5.isNullOrEmpty() && File(activity.getApkFilePath(setting)).exists()) {
                    activity.openAPKFile(activity, activity.getApkFilePath(setting))
                } else {
                    activity.installApk(setting)
                }
            }
            else -> {
                clearAppData(activity)
                activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let {
                    activity.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
                activity.finish()
                Process.killProcess(Process.myPid())
            }
        }
    }

    companion object {
        private const val TAG = "SafeModeClickListener"
        private const val CRASH_STORE = "safe_mode_crash"

        /** Deletes the app's data; the crash records (and the update on offer kept there) stay. */
        @JvmStatic
        fun clearAppData(context: Context) {
            SdkUtils.logInfo(TAG, "clear app data")
            MMKV.getRootDir()?.let { File(it).listFiles() }.orEmpty()
                .map { it.name }
                .filter { !it.endsWith(".crc") && it != CRASH_STORE }
                .forEach { MMKV.mmkvWithID(it).clearAll() }
            AppConfig.reset()
            File(context.applicationInfo.dataDir, "shared_prefs").listFiles().orEmpty()
                .forEach { context.deleteSharedPreferences(it.name.removeSuffix(".xml")) }
            context.databaseList().forEach { context.deleteDatabase(it) }
            val mmkvDir = MMKV.getRootDir()?.let { File(it).canonicalFile }
            context.filesDir.listFiles().orEmpty()
                .filter { it.canonicalFile != mmkvDir }
                .forEach { it.deleteRecursively() }
            context.cacheDir.listFiles().orEmpty().forEach { it.deleteRecursively() }
            context.externalCacheDir?.listFiles().orEmpty().forEach { it.deleteRecursively() }
        }
    }
}
