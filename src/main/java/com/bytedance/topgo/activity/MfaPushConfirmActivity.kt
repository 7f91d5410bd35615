/*
 * Shows a multi-factor push approval screen built from the MfaPushInfoBean passed in the
 * "push_info" intent extra, and sends the user's confirm, cancel or close choice through
 * MfaPushConfirmViewModel. onCreate binds the views and wires the buttons, and initViewModel
 * subscribes to the three view-model results, which lead to the perform* handlers. Those handlers
 * hide the loading dialog and then either finish or show a success state. One Handler finishes the
 * screen when the push expires and one second after a successful confirm. The isConfirmed flag and
 * the event-bus registration let a revoke event close the screen only until the user has
 * confirmed.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.MfaPushInfoBean
import com.bytedance.topgo.viewmodel.MfaPushConfirmViewModel
import com.volcengine.corplink.R
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityMfaPushConfirmBinding
import unnamed.BaseViewModel
import unnamed.DeepLinkRouter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.RevokePushEvent
import unnamed.SdkUtils
import unnamed.StatusBarHelper
import unnamed.WebSocketManager

class MfaPushConfirmActivity : BaseActivity() {
    private val TAG = MfaPushConfirmActivity::class.java.simpleName
    private val mViewModel: MfaPushConfirmViewModel by viewModels()
    private lateinit var mBinding: ActivityMfaPushConfirmBinding
    /**
     * Handler created on the main thread during construction. It holds both the expiry timer and
     * the post-success timer, and onDestroy clears both.
     */
    private val mHandler = Handler()
    private var mPushConfirmBean: MfaPushInfoBean? = null
    /**
     * Set as soon as confirm is tapped, before the server replies, so a revoke arriving in that
     * window is ignored. onConfirmError clears it again.
     */
    private var isConfirmed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        StatusBarHelper.setDarkStatusBar(this)
        StatusBarHelper.makeStatusBarTransparent(this)
        StatusBarHelper.setStatusBarAlpha(this, 112)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_mfa_push_confirm, null, false)
        // id of the view currently looked up, reported if it is missing
        var id = R.id.btn_cancel
        // The block returns null at the first missing view, and the elvis throw then names that
        // view through id. layout_content and layout_error are only checked for presence and are
        // not passed to the binding.
        val binding = run {
            val btnCancel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.btn_close
            val btnClose = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.btn_confirm
            val btnConfirm = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.iv_close
            val ivClose = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
            id = R.id.iv_logo
            val ivLogo = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run null
            id = R.id.layout_content
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
            id = R.id.layout_error
            ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run null
            id = R.id.tv_desc
            val tvDesc = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_device
            val tvDevice = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_sourceip
            val tvSourceip = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_title
            val tvTitle = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            ActivityMfaPushConfirmBinding(
                view as ConstraintLayout, btnCancel, btnClose, btnConfirm, ivClose, ivLogo,
                tvDesc, tvDevice, tvSourceip, tvTitle
            )
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        mBinding = binding
        setContentView(view)
        // Without this extra there is nothing to show, so the activity finishes right away.
        mPushConfirmBean = intent.getSerializableExtra("push_info") as MfaPushInfoBean?
        SdkUtils.bracketTag(TAG)
        if (mPushConfirmBean == null) {
            finish()
        } else {
            updateUi(mPushConfirmBean!!)
            // Listeners are attached only here and not in onNewIntent. They still work for a later
            // push because they read messageId from mPushConfirmBean when clicked.
            binding.btnConfirm.setOnClickListener { onConfirmClick(it) }
            binding.btnCancel.setOnClickListener { onCancelClick(it)}
            binding.ivClose.setOnClickListener { onCloseClick(it)}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacksAndMessages(null)
        hideLoadingDialog()
    }

    /**
     * Runs when the existing activity is reused for a new push. It replaces the bean and redraws
     * the views, or finishes if the new intent carries no push.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mPushConfirmBean = intent.getSerializableExtra("push_info") as MfaPushInfoBean?
        SdkUtils.bracketTag(TAG)
        if (mPushConfirmBean == null) {
            finish()
        } else {
            updateUi(mPushConfirmBean!!)
        }
    }

    /**
     * Delivered on the main thread. A revoke closes the screen only if it targets the push now
     * shown, and only before the user confirmed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveRevokePush(event: RevokePushEvent?) {
        if (isConfirmed) {
            return
        }
        if (event != null && mPushConfirmBean?.messageId == event.messageId) {
            finish()
        }

    }

    /**
     * The three LiveData results are bound to this activity's lifecycle, so results arriving after
     * destruction are not delivered.
     */
    override fun initViewModel(): BaseViewModel {
        mViewModel.verifyResult.observe(this) { onVerifyResult(it) }
        mViewModel.cancelResult.observe(this) { onCancelResult(it) }
        mViewModel.closeResult.observe(this) { onCloseResult(it) }
        return mViewModel
    }

    /**
     * Sends a "cancel" verification with no error callback, then continues with normal back
     * handling. The success screen's close button also routes through here.
     */
    override fun onBackPressed() {
        mViewModel.verifyMfaPush(messageId, "cancel", "push")
        super.onBackPressed()
    }

    /**
     * Empty string when no push is loaded, so requests never get a null id.
     */
    private val messageId: String
        get() = mPushConfirmBean?.messageId ?: ""

    /**
     * "open_webview" hands the content to DeepLinkRouter. "open_schema" opens it as a URI with
     * ACTION_VIEW, and a failure such as no matching app is logged instead of crashing. Any other
     * action does nothing.
     */
    private fun openThirdPage(confirmAction: String, confirmActionContent: String) {
        SdkUtils.logInfo(
            TAG,
            "openThirdPage confirmAction=$confirmAction, confirmActionContent=$confirmActionContent"
        )
        when (confirmAction) {
            "open_webview" -> {
                DeepLinkRouter.openLink(this, confirmActionContent)
            }

            "open_schema" -> {
                val intent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(confirmActionContent)
                )
                try {
                    startActivity(intent)
                } catch (ex: Exception) {
                    SdkUtils.logError(TAG, "openByActionView failed to start any Activity", ex)
                }
            }
        }
    }

    /**
     * A null or other result removes the loading dialog, clears isConfirmed so a revoke can still
     * close the screen, and leaves the buttons usable. On success the event bus is unregistered so
     * later revokes are ignored. If both confirmAction and its content are present, the target
     * opens and the screen finishes at once; the finish timer is still scheduled.
     */
    private fun performVerifyResult(result: CommonStringResultBean?) {
        hideLoadingDialog()
        val body = result
        if ("success" == body?.result) {
            isConfirmed = true
            EventBus.getDefault().unregister(this)
            mBinding.run {
                tvTitle.setText(R.string.mfa_push_confirm_success)
                btnConfirm.visibility = View.GONE
                btnCancel.visibility = View.GONE
                btnClose.visibility = View.VISIBLE
                btnClose.setOnClickListener { onBackClick(it) }
            }

            mPushConfirmBean?.confirmAction?.let { action ->
                mPushConfirmBean?.confirmActionContent?.let { content ->
                    openThirdPage(action, content)
                    finish()
                }
            }
            startFinishTimer()
        } else {
            isConfirmed = false
        }
    }

    /**
     * Also called with null from onCancelError, so the cancel action runs and the screen finishes
     * whether or not the request succeeded.
     */
    private fun performCancelResult(result: CommonStringResultBean?) {
        hideLoadingDialog()
        mPushConfirmBean?.cancelAction?.let { action ->
            mPushConfirmBean?.cancelActionContent?.let { content ->
                openThirdPage(action, content)
            }
        }
        finish()
    }

    private fun performCloseResult(result: CommonStringResultBean?) {
        hideLoadingDialog()
        finish()
    }

    /**
     * Replaces the device and IP details with a back-soon message and finishes after 1000 ms.
     */
    private fun startFinishTimer() {
        mBinding.tvDesc.text = getString(R.string.login_scan_verify_success_back)
        mBinding.tvDesc.visibility = View.VISIBLE
        mBinding.tvDevice.visibility = View.GONE
        mBinding.tvSourceip.visibility = View.GONE
        mHandler.postDelayed({ finish() }, 1000)
    }

    /**
     * Records the shown messageId on the WebSocketManager session. expiredAt is treated as
     * seconds: with expiredAt = 1,700,000,060 and a current time of 1,700,000,000,000 ms, timeDiff
     * is 60,000 ms, so the screen closes after 60 s. A value of 0 or less means no expiry timer.
     */
    private fun updateUi(pushInfo: MfaPushInfoBean) {
        WebSocketManager.getInstance().messageId = pushInfo.messageId
        SdkUtils.bracketTag(TAG)
        // Drops any earlier expiry timer, such as one from the push shown before onNewIntent, so
        // only the current push's deadline applies.
        mHandler.removeCallbacksAndMessages(null)
        if (pushInfo.expiredAt > 0) {
            val timeDiff = pushInfo.expiredAt * 1000 - System.currentTimeMillis()
            if (timeDiff <= 0) {
                finish()
                return
            } else {
                mHandler.postDelayed({ finish() }, timeDiff)
            }
        }
        if (pushInfo.isSceneVpn) {
            mBinding.ivLogo.setImageResource(R.drawable.ic_mfa_push_vpn_logo)
        } else {
            mBinding.ivLogo.setImageResource(R.drawable.ic_mfa_push_logo)
        }
        pushInfo.title?.let { mBinding.tvTitle.text = it }
        // tvDesc is only made visible here and never hidden, so empty content leaves it in its
        // previous state.
        if (!TextUtils.isEmpty(pushInfo.content)) {
            mBinding.tvDesc.visibility = View.VISIBLE
            mBinding.tvDesc.text = pushInfo.content
        }
        pushInfo.sourceDeviceName?.let {
            mBinding.tvDevice.text = it
            mBinding.tvDevice.visibility = View.VISIBLE
        }
        // Hidden for both null and empty names. The source IP row, by contrast, is never hidden
        // here.
        if (TextUtils.isEmpty(pushInfo.sourceDeviceName)) {
            mBinding.tvDevice.visibility = View.GONE
        }
        pushInfo.sourceIp?.let {
            mBinding.tvSourceip.text = it
        }
        pushInfo.confirmBtnText?.let {
            mBinding.btnConfirm.text = it
        }
        pushInfo.cancelName?.let {
            mBinding.btnCancel.text = it
        }
    }

    private fun onConfirmClick(view: View) {
        isConfirmed = true;
        mViewModel.verifyMfaPush(messageId, "confirm", "push") { onConfirmError(it) }
    }

    private fun onCancelClick(view: View) {
        mViewModel.verifyMfaPush(messageId, "cancel", "push") { onCancelError(it) }
    }

    private fun onCloseClick(view: View) {
        // Uses the separate close request, still with the "cancel" action. Its result leads to a
        // plain finish.
        mViewModel.closeMfaPush(messageId, "cancel", "push") { onCloseError(it) }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onVerifyResult(result: CommonStringResultBean) {
        SdkUtils.bracketTag(TAG)
        performVerifyResult(result)
    }

    private fun onCancelResult(result: CommonStringResultBean) {
        performCancelResult(result)
    }

    private fun onCloseResult(result: CommonStringResultBean) {
        performCloseResult(result)
    }

    /**
     * Allows revoke events again and removes the loading dialog, leaving the screen open so the
     * user can retry.
     */
    private fun onConfirmError(it: Throwable) {
        isConfirmed = false
        hideLoadingDialog();

    }

    /**
     * Treats a failed cancel request like a completed one: the cancel action runs and the screen
     * finishes.
     */
    private fun onCancelError(it: Throwable) {
        performCancelResult(null)
    }

    /**
     * A failed close still finishes the screen.
     */
    private fun onCloseError(it: Throwable) {
        performCloseResult(null)
    }
}
