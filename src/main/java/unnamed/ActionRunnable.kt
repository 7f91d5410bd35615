/*
 * Packs many unrelated deferred callbacks into one Runnable. The constructor captures an integer
 * selector and two untyped arguments. run() casts those arguments to the types its chosen branch
 * expects, then calls into activities, fragments, view models, services or library callbacks. Each
 * caller must pair the selector with arguments of the matching types; a mismatch throws
 * ClassCastException only when run() executes, not when the object is built. Any code without its
 * own branch, including negatives and values above 28, falls into the last branch, which reports
 * an upgrade download failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import android.graphics.Typeface
import android.location.Location
import android.net.Uri
import android.view.View
import android.webkit.PermissionRequest
import android.widget.Toast

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.util.Consumer
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.TransactionExecutor
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.AboutActivity
import com.bytedance.topgo.activity.DiagnoseAdvancedActivity
import com.bytedance.topgo.activity.DiagnoseProcessActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SecurityCheckActivity
import com.bytedance.topgo.activity.adapter.GuestWifiRecordAdapter
import com.bytedance.topgo.base.ActivityHolder
import com.bytedance.topgo.base.BaseWebViewActivity
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnConnectionStatusQuery
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.SecurityCheckResultBean
import com.bytedance.topgo.fragment.GuestWifiInfoFragment
import com.bytedance.topgo.push.MfrMessageActivity
import com.bytedance.topgo.safemode.SafeModeActivity
import com.bytedance.topgo.service.UpgradeVersionService
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel
import com.bytedance.topgo.widget.FixTouchScrollview
import com.volcengine.corplink.R

import java.io.File
import java.util.Locale

import kotlin.jvm.internal.Ref

import org.json.JSONObject
import org.greenrobot.eventbus.EventBus

/**
 * Runs one of several deferred actions, chosen by [action], on the two captured arguments.
 */
class ActionRunnable(@JvmField val action: Int, @JvmField val arg: Any?, @JvmField val arg1: Any?) : Runnable {
    override fun run() {
        when(action) {
            // Codes 0 and 1 hand an upgrade progress event or a downloaded-APK event to the about
            // screen; arg1 must be the matching event type.
            0 -> ((arg) as AboutActivity).onUpgradeProgress(arg1 as UpdateEvent)
            1 -> ((arg) as AboutActivity).onInstallApk(arg1 as ApkDownloadEvent)
            // The permission request in arg1 is handled against the holder's activity, not against
            // any context captured by this runnable.
            2-> {
                (arg as ActivityHolder).run { BaseWebViewActivity.handlePermissionRequest(activity, arg1 as PermissionRequest) }
            }
            3-> {
                // The binding's activityHolder field is cast to ActivityHolder, and that holder's
                // web view loads arg1 as a URL string.
                val itemCountry = arg as ItemCountryLetterBinding
                (itemCountry.activityHolder as ActivityHolder).webView.loadUrl(arg1 as String)
            }
            4-> { throw UnsupportedOperationException(
                "biometric BiometricFragment lambda") }
            // Every listener in the list is notified with the tracker's state, read through the
            // state property once per listener.
            5-> { (arg as List<ConstraintListener<Any?>>).forEach { it.onConstraintChanged(
                (arg1 as ConstraintTracker<Any?>).state) } }
            6 -> { throw UnsupportedOperationException("work ConstraintTrackingWorker lambda") }
            // Codes 7 and 8 take the result first and the screen second, the reverse of the order
            // most other branches use.
            7-> { DiagnoseAdvancedActivity.showItemResult(
                arg as DiagnoseItemResult, arg1 as DiagnoseAdvancedActivity) }
            8-> { DiagnoseProcessActivity.showItemResult(
                arg as DiagnoseItemResult, arg1 as DiagnoseProcessActivity) }
            9-> { throw UnsupportedOperationException(
                "lifecycle DispatchQueue lambda") }
            10-> { throw UnsupportedOperationException(
                "window ExtensionEmbeddingBackend lambda") }
            11-> {
                var view = arg as View?
                var scrollView = arg1 as FixTouchScrollview
                if(view != null){
                    // Example: a scroll view 1000 px tall gives the view a minimum height of 1300
                    // px, making the content taller than the scroll view; a null view is skipped.
                    view.minimumHeight = scrollView.height + 300;
                }
            }
            // With no listener set on the policy, this branch does nothing.
            12-> { (arg as FragmentStrictMode.Policy).listener?.onViolation(
                arg1 as Violation) }
            // The string in arg is appended to the logged message, then arg1 is thrown so the
            // violation propagates out of run() to whatever thread runs it.
            13-> { android.util.Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + arg as String, arg1 as Violation?)
                throw arg1 as Violation }
            14 -> (arg as GuestWifiInfoFragment).run {
                // Only the row at adapter position 0 is checked; if that row is not laid out, or
                // is another holder type, nothing else in this branch runs.
                val holder = (mBinding.recyclerView as RecyclerView).findViewHolderForAdapterPosition(0)
                if (holder is GuestWifiRecordAdapter.GuestInfoViewHolder) {
                    val item: GuestWifiRecordBean = arg1 as GuestWifiRecordBean
                    val mobile = item.mobile
                    SdkUtils.bracketTag(TAG)
                    if (mobile != null) {
                        // stored as "<country code> <number>"; without a space the code falls back to +86
                        val code = mobile.substringBefore(" ", "+86")
                        // Example: "+44 7000" gives code "+44" and short number "7000"; a value
                        // with no space keeps the whole string as the short number.
                        val shortPhone = mobile.substringAfter(" ", mobile)
                        SdkUtils.bracketTag(TAG)
                        mPresenter?.updateCurrentCountryCode(code)
                        holder.itemBinding.phoneInput.setText(shortPhone)
                    }
                    // The selection time is stamped with the current wall-clock time even when
                    // mobile or reason is null.
                    mPresenter?.mSelectTime = System.currentTimeMillis()
                    if (item.reason != null) {
                        // reason must hold integer text here; any other text makes toInt throw out
                        // of run().
                        mPresenter?.mSelectReason = item.reason!!.toInt()
                    }
                    // The refresh comes last, after the country code, time and reason have been
                    // stored on the presenter.
                    mPresenter?.notifyDataSetChanged()
                }
            }
            15 -> { (arg as Consumer<Location?>).accept(arg1 as Location?) }
            16 -> MainActivity.updateVpnSourceEntry(arg as MainActivity, arg1 as Ref.ObjectRef<*>)
            17 -> { (arg1 as MfrMessageActivity).run {
                val msg = arg as String
                try {
                    // arg is a JSON push payload and arg1 the activity; a body that is missing or
                    // is not an object opens the fixed splash link.
                    val body = JSONObject(msg).optJSONObject("body")
                    if (body == null) {
                        DeepLinkRouter.openLink(
                            this,
                            "corplink://splash"
                        )
                    } else {
                        val afterOpen = body.optString("after_open")
                        SdkUtils.logInfo(TAG, "afterOpen: $afterOpen")
                        // Only go_activity and go_url take their target from the body; go_app and
                        // every other value open the fixed splash link.
                        when (afterOpen) {
                            "go_activity" -> {
                                DeepLinkRouter.openLink(
                                    this,
                                    body.optString("activity")
                                )
                            }
                            "go_url" -> {
                                DeepLinkRouter.openLink(
                                    this,
                                    body.optString("url")
                                )
                            }
                            "go_app" -> {
                                DeepLinkRouter.openLink(
                                    this,
                                    "corplink://splash"
                                )
                            }
                            else -> {
                            DeepLinkRouter.openLink(
                                this,
                                "corplink://splash"
                            )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Malformed JSON lands here, so a bad payload still opens the splash link
                    // rather than ending run() with an exception.
                    SdkUtils.logError(TAG, "msg format failed ", e)
                    DeepLinkRouter.openLink(
                        this,
                        "corplink://splash"
                    )
                }
            } }
            // The untyped array is cast to Array<String> and spread into the vararg, so every
            // element must be a table-name string.
            18 -> { (arg as MultiInstanceInvalidationClient).invalidationTracker.notifyObserversByTableNames(
                *((arg1 as Array<*>)  as Array<String>)
            ) }
            19 -> { throw UnsupportedOperationException(
                "profileinstaller ProfileInstallerInitializer lambda") }
            20 -> { (arg as ResourcesCompat.FontCallback).onFontRetrieved(
                arg1 as Typeface) }
            21 -> run {
                (arg as SafeModeActivity).run {
                    // The dismiss is skipped when no dialog exists; the failure is then logged
                    // with arg1 appended and shown as a short toast.
                    mProgressDialog?.dismiss()
                    val message = "failed to download file$arg1"
                    SdkUtils.logError(TAG, message, null)
                    showToast(
                        Toast.LENGTH_SHORT,
                        TopGoApplication.instance.getString(R.string.upgrade_fail)
                    )
                }
            }
            22 -> { SecurityCheckActivity.showCheckResult(
                arg as SecurityCheckActivity, arg1 as SecurityCheckResultBean?) }
            23 -> { SecurityConfigViewModel.postSecurityCheckResult(arg as SecurityConfigViewModel, arg1 as SecurityCheckResultBean?) }
            24 -> { throw UnsupportedOperationException(
                "window SidecarWindowBackend lambda") }
            // finally keeps the executor's chain going: scheduleNext runs even when the task
            // throws, and the exception still propagates afterwards.
            25 -> { try { (arg as Runnable).run() } finally {
                (arg1 as TransactionExecutor).scheduleNext() } }
            26 -> { throw UnsupportedOperationException(
                "browser TrustedWebActivityServiceConnectionPool lambda") }
            27-> {
                    (arg as VpnConnectionStatusQuery.Result).apply {
                // arg is the status result and arg1 the router; the result is applied through a
                // static helper on the router class.
                val vpnRouter = arg1 as UnifiedVpnRouter
                UnifiedVpnRouter.applyVpnConnectionResult(vpnRouter, this)
                }
            }
            28 -> {
                val keyStore = (arg) as DpopKeyStore
                SdkUtils.bracketTag("UpgradeVersionService")
                (keyStore.service as UpgradeVersionService).run {
                    // The downloaded file named by arg1 is moved to the service's APK path before
                    // hashing, so the checksum is taken from the file at its final location.
                    val apkFilePath = apkFilePath()
                    File(arg1 as String).renameTo(File(apkFilePath))
                    val md5 = versionInfo.md5
                    val fileMd5 = HashUtils.fileMd5(apkFilePath)
                    // Both checksums must exist and must match ignoring case; a missing value on
                    // either side takes the failure path.
                    if (fileMd5 != null && md5 != null &&
                        fileMd5.lowercase(Locale.getDefault()) == md5.lowercase(Locale.getDefault())) {
                        // On a match, an ApkDownloadEvent carrying the path is posted on the
                        // default EventBus for any registered subscribers.
                        val event = ApkDownloadEvent()
                        event.filePath = apkFilePath
                        EventBus.getDefault().post(event)
                        val successMsg = TopGoApplication.instance.getString(R.string.upgrade_download_success)
                        SdkUtils.bracketTag("UpgradeVersionService")
                        val nm = NotificationManagerCompat.from(TopGoApplication.instance)
                        // The existing notification with this id is cancelled before a success
                        // notification is shown under the same id.
                        nm.cancel(UpgradeVersionService.notificationId)
                        UiMessenger.showNotification(
                            UpgradeVersionService.notificationId,
                            NotificationContentConsumer(
                                successMsg,
                                1
                            )
                        )
                        showToast(
                            Toast.LENGTH_SHORT,
                            successMsg
                        )
                        SdkUtils.bracketTag("UpgradeVersionService")
                    } else {
                        // A checksum mismatch or missing checksum reports the generic upgrade
                        // failure through the service and logs the cause.
                        notifyFailure(TopGoApplication.instance.getString(R.string.upgrade_fail))
                        SdkUtils.logError("UpgradeVersionService", "failed to download file, md5 is not correct", null)
                    }
                }
            }
            else-> {
                // Every code not matched above lands here; arg must still hold a DpopKeyStore
                // whose service is an UpgradeVersionService, and arg1 is appended to the logged
                // failure.
                val keyStore = (arg) as DpopKeyStore
                SdkUtils.logError("UpgradeVersionService", "failed to download file$arg1", null)
                val errorMsg = TopGoApplication.instance.getString(R.string.upgrade_fail)
                (keyStore.service as UpgradeVersionService).notifyFailure(errorMsg)
            }
        }
    }

}
