/*
 * Downloads the app version on offer (UpgradeWrapperActivity.installApk queues it with the
 * setting bean as "extra1"): the package at the bean's url goes to getApkFile, with progress
 * posted as UpdateEvent and shown in a notification. A package whose MD5 matches the bean's is
 * announced with ApkDownloadEvent (the screen hands it to the installer); any other outcome with
 * UpgradeFailEvent.
 */
package com.bytedance.topgo.service

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.volcengine.corplink.R
import java.io.File
import java.util.Locale
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import unnamed.ApkDownloadEvent
import unnamed.HashUtils
import unnamed.NotificationContentConsumer
import unnamed.SdkUtils
import unnamed.TimeoutScheduler
import unnamed.ToastUtils
import unnamed.UpdateEvent
import unnamed.UpgradeFailEvent

/**
 * Runs one queued download per work item on the JobIntentService worker thread: onHandleWork
 * streams the package at the setting bean's url into a ".part" file next to getApkFile's target,
 * and downloaded then renames it into place and compares MD5s. versionInfo is set at the start of
 * onHandleWork and read later by downloaded, so that order must hold. Progress, success and
 * failure each go out as EventBus events and through one notification under notificationId, which
 * each showNotification call replaces. Every failure path ends in notifyFailure, which also posts
 * UpgradeFailEvent and shows a toast.
 */
class UpgradeVersionService : JobIntentService() {
    /**
     * Set from each work item before anything reads it; reading it before the first onHandleWork
     * throws UninitializedPropertyAccessException.
     */
    lateinit var versionInfo: VpnSettingBean

    fun apkFilePath(): String = getApkFile(this).absolutePath

    override fun onHandleWork(intent: Intent) {
        // An intent without a VpnSettingBean under "extra1" is dropped silently, with no
        // notification and no event.
        val bean = intent.getSerializableExtra("extra1") as? VpnSettingBean ?: return
        versionInfo = bean
        val url = bean.url
        // A null or empty url fails at once, before any file is touched.
        if (url.isNullOrEmpty()) {
            notifyFailure(getString(R.string.upgrade_fail))
            return
        }
        val target = getApkFile(this)
        // Creates the "upgradedir" folder on first use; its result is not checked, so a folder
        // that cannot be made shows up as an exception when the part file is opened.
        target.parentFile?.mkdirs()
        // Bytes go to "upgrade.apk.part", so an interrupted download never leaves a partial file
        // under the name the installer is given.
        val part = File(target.parentFile, target.name + ".part")
        try {
            val request = Request.Builder().url(url).build()
            // With false the client trusts the system roots plus any stored self-signed
            // certificate and uses the 10-second default timeouts; use closes the response on
            // every path, including the early return below.
            HttpsClientUtil.getHttpsClient(false).newCall(request).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    // This return leaves onHandleWork from inside the inline use lambda, so
                    // downloaded is never reached; the reason carries the status, e.g. "http 404".
                    failed("http " + response.code)
                    return
                }
                // contentLength is -1 when the server sends no length, and the percentage then
                // stays 0 for the whole download.
                val total = body.contentLength()
                var done = 0L
                // Starts at -1 so the first chunk always posts, even at 0%.
                var shown = -1
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // Long arithmetic keeps done * 100 from overflowing; e.g. done
                            // 10,000,000 of total 50,000,000 gives 20.
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            // Posts only when the whole percentage changes, so there are at most
                            // about 101 events and notification updates rather than one per 8 KB
                            // read.
                            if (percent != shown) {
                                shown = percent
                                EventBus.getDefault().post(UpdateEvent(percent))
                                showNotification(getString(R.string.download_progress, "$percent%"))
                            }
                        }
                    }
                }
            }
            // Reached only after both streams are closed, so the part file is complete and flushed
            // when it is renamed.
            downloaded(part.absolutePath)
        } catch (e: Exception) {
            // Any exception here (network, I/O, malformed url) removes the partial file before
            // reporting.
            part.delete()
            failed(e.message)
        }
    }

    /** Moves the finished download into place and checks it against the version's MD5. */
    private fun downloaded(path: String) {
        // A package left from an earlier download is removed first, so the new file can take its
        // name.
        val apkFilePath = apkFilePath()
        File(apkFilePath).delete()
        File(path).renameTo(File(apkFilePath))
        val md5 = versionInfo.md5
        val fileMd5 = HashUtils.fileMd5(apkFilePath)
        // Both hashes must be present and equal ignoring case, so "ABC1" matches "abc1"; a bean
        // without md5 always ends in the failure branch.
        if (fileMd5 != null && md5 != null &&
            fileMd5.lowercase(Locale.getDefault()) == md5.lowercase(Locale.getDefault())
        ) {
            val event = ApkDownloadEvent()
            event.filePath = apkFilePath
            EventBus.getDefault().post(event)
            val successMsg = getString(R.string.upgrade_download_success)
            // Cancelling first makes the success message a new notification rather than an update
            // of the progress one.
            NotificationManagerCompat.from(this).cancel(notificationId)
            showNotification(successMsg)
            showToast(Toast.LENGTH_SHORT, successMsg)
        } else {
            // A package whose hash does not match is deleted, so the installer can never be handed
            // it.
            File(apkFilePath).delete()
            notifyFailure(getString(R.string.upgrade_fail))
            SdkUtils.logError(TAG, "failed to download file, md5 is not correct", null)
        }
    }

    private fun failed(reason: String?) {
        SdkUtils.logError(TAG, "failed to download file$reason", null)
        notifyFailure(getString(R.string.upgrade_fail))
    }

    /**
     * Replaces the notification, tells listeners through UpgradeFailEvent and toasts the same
     * text.
     */
    fun notifyFailure(message: String) {
        NotificationManagerCompat.from(this).cancel(notificationId)
        showNotification(message)
        EventBus.getDefault().post(UpgradeFailEvent(message))
        showToast(Toast.LENGTH_SHORT, message)
    }

    fun showToast(duration: Int, message: String) {
        // The toast is handed to TimeoutScheduler.post instead of being shown from the worker
        // thread.
        TimeoutScheduler.post { ToastUtils.show(duration, message) }
    }

    private fun showNotification(text: String) {
        val manager = NotificationManagerCompat.from(this)
        // Creating a channel whose id already exists only updates its name, so doing it on every
        // update is harmless.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.upgrade_ing)).build()
        )
        val builder = NotificationCompat.Builder(this, CHANNEL)
        NotificationContentConsumer(text, 0).accept(builder)
        try {
            // A SecurityException from posting is only logged; the download itself goes on.
            manager.notify(notificationId, builder.build())
        } catch (e: SecurityException) {
            SdkUtils.logError(TAG, "no notification permission", e)
        }
    }

    companion object {
        private const val TAG = "UpgradeVersionService"
        private const val CHANNEL = "upgrade"

        @JvmField
        val notificationId = 1000

        /** Where the downloaded package is kept (shared with the installer through the FileProvider). */
        @JvmStatic
        fun getApkFile(context: Context): File {
            // Falls back to internal cache when external storage is unavailable; the result is
            // <cache>/upgradedir/upgrade.apk.
            val dir = context.externalCacheDir ?: context.cacheDir
            return File(File(dir, "upgradedir"), "upgrade.apk")
        }
    }
}
