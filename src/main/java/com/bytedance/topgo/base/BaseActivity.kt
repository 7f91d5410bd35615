/*
 * Base of the app's screens. A subclass hands its view model back from initViewModel; this class
 * then shows that model's loading state as the loading dialog, its alert messages as an alert and
 * its logout events as the sign-out dialog, whose button signs the user out and returns to the
 * sign-in screen. It also sets the toolbar title and back button (setToolbar), the system bar look
 * (initWindow) and short toasts.
 */
package com.bytedance.topgo.base

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.bytedance.topgo.bean.LogoutReason
import com.bytedance.topgo.bean.MfaPushInfoBean
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.viewmodel.MfaPushConfirmViewModel
import com.volcengine.corplink.R
import unnamed.ActivityDialogAction
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.CommonDialog
import unnamed.PerformMfaPushInfoRef
import unnamed.ToastUtils
import unnamed.WebSocketManager

open class BaseActivity : AppCompatActivity() {
    private var loadingDialog: Dialog? = null
    private var logoutDialog: CommonDialog? = null

    /** Pending sign-in approvals (MFA push); a screen that asks (getMfaPushInfo) opens the first one. */
    val mMfaPushViewModel: MfaPushConfirmViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()?.let { observeViewModel(it) }
        val openPush = PerformMfaPushInfoRef(this)
        mMfaPushViewModel.mfaPushInfo.observe(this) { list -> list?.let { openPush(it) } }
    }

    /** The screen's view model, whose loading, alert and logout events this class shows; null for none. */
    open fun initViewModel(): BaseViewModel? = null

    private fun observeViewModel(viewModel: BaseViewModel) {
        val alert = ActivityDialogAction(this, 0)
        val logout = ActivityDialogAction(this, 1)
        val loading = ActivityDialogAction(this, 2)
        viewModel.alertMsg.observe(this) { message -> message?.let { alert(it) } }
        viewModel.logout.observe(this) { pair -> pair?.let { logout(it) } }
        viewModel.isShowLoading.observe(this) { show -> show?.let { loading(it) } }
    }

    /**
     * Puts [title] into the toolbar of the content view (toolbar_tv_id) and wires its back button
     * (toolbar_back_btn), which is hidden when [hideBack] is true.
     */
    open fun setToolbar(title: String?, hideBack: Boolean) {
        findViewById<TextView>(R.id.toolbar_tv_id)?.text = title
        findViewById<View>(R.id.toolbar_back_btn)?.let { back ->
            back.visibility = if (hideBack) View.GONE else View.VISIBLE
            back.setOnClickListener {
                if (!onToolbarBackBtnClicked()) {
                    onBackPressed()
                }
            }
        }
    }

    /** Returns true when the screen has handled the toolbar's back button itself. */
    open fun onToolbarBackBtnClicked(): Boolean = false

    /**
     * Lays the screen out under a transparent status bar. [isTransparentNav] makes the navigation
     * bar transparent too, [darkTextColor] draws dark status bar icons (for light pages),
     * [hideToolBar] hides the content's toolbar and [darkBar] draws dark navigation bar icons.
     */
    fun initWindow(isTransparentNav: Boolean, darkTextColor: Boolean, hideToolBar: Boolean, darkBar: Boolean) {
        val window = window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        if (isTransparentNav) {
            window.navigationBarColor = Color.TRANSPARENT
        }
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = darkTextColor
        controller.isAppearanceLightNavigationBars = darkBar
        if (hideToolBar) {
            findViewById<View>(R.id.toolbar)?.visibility = View.GONE
            findViewById<View>(R.id.toolbar_root)?.visibility = View.GONE
        }
    }

    fun showLoadingDialog() {
        showLoadingDialog(true)
    }

    /** Shows the loading dialog unless it is already up or the screen is closing. */
    fun showLoadingDialog(cancelable: Boolean) {
        if (isFinishing || isDestroyed) return
        val shown = loadingDialog
        if (shown != null && shown.isShowing) {
            shown.setCancelable(cancelable)
            return
        }
        val dialog = Dialog(this, R.style.LoadingDialog)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)
        loadingDialog = dialog
        dialog.show()
    }

    fun hideLoadingDialog() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
        loadingDialog = null
    }

    /** An alert with the message and an OK button; an empty message shows nothing. */
    open fun showAlert(message: String?) {
        if (TextUtils.isEmpty(message) || isFinishing) return
        DialogUtils.showDialog(this, message, null, null)
    }

    /**
     * The sign-out dialog for a (message, LogoutReason) pair: it cannot be dismissed, and its
     * button signs the user out and opens the sign-in screen. Only one is shown at a time.
     */
    fun showLogoutDialog(pair: Pair<*, *>?) {
        if (isFinishing) return
        val shown = logoutDialog
        if (shown != null && shown.isShowing) return
        val message = pair?.first as? String
        val reason = pair?.second as? LogoutReason
        logoutDialog = DialogUtils.showSingleButtonDialog(
            this,
            if (TextUtils.isEmpty(message)) getString(R.string.logout_dialog_default_message) else message,
            getString(R.string.logout_dialog_title),
            getString(R.string.alert_btn),
            false,
        ) { _, _ ->
            startLoginActivityClearTop(this, reason)
            finish()
        }
    }

    /**
     * Opens the approval screen (MfaPushConfirmActivity, extra "push_info") for the first pending
     * MFA push of [pushInfos]; nothing when there is none.
     */
    fun performMfaPushInfo(pushInfos: List<MfaPushInfoBean>?) {
        val push = pushInfos?.firstOrNull() ?: return
        val intent = Intent().setClassName(packageName, "com.bytedance.topgo.activity.MfaPushConfirmActivity")
        intent.putExtra("push_info", push)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "no push approval screen to open", e)
        }
    }

    fun showToast(message: String?) {
        ToastUtils.show(message)
    }

    override fun onDestroy() {
        hideLoadingDialog()
        logoutDialog?.dismiss()
        logoutDialog = null
        super.onDestroy()
    }

    companion object {
        private const val TAG = "BaseActivity"

        /**
         * Signs the user out (drops the signed-in flag "lgn", the session cookies the server set and
         * the web pages' cookies, closes the signed-in user's websocket and keeps it closed) and
         * opens the sign-in screen as the only screen of the task.
         * [logoutReason], when given, goes to it as the extra "logout_reason".
         */
        @JvmStatic
        fun startLoginActivityClearTop(context: Context, logoutReason: LogoutReason?) {
            AppConfig.remove("lgn")
            com.bytedance.topgo.TopGoApplication.instance.webSocketEnabled = false
            WebSocketManager.getInstance().autoReconnect = false
            WebSocketManager.getInstance().disconnect()
            AppConfig.getCookieKv().clearAll()
            AppConfig.reset()
            CookieManager.getInstance().removeAllCookies(null)
            val target = if ("v1" == AppConfig.getString("login_version")) {
                "com.bytedance.topgo.loginv2.activity.LoginV2Activity"
            } else {
                "com.bytedance.topgo.activity.LoginActivity"
            }
            val intent = Intent().setClassName(context.packageName, target)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (logoutReason != null) {
                intent.putExtra("logout_reason", logoutReason)
            }
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "no sign-in screen to open", e)
            }
        }
    }
}
