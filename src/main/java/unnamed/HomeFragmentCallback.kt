/*
 * Dispatches values to HomeFragment actions, and caseIndex chooses the action for each instance.
 * The indexes are: 0 shows the OTP sheet, 1 confirms deleting an OTP account, 2 requests the OTP
 * MFA type, 3 installs a Wi-Fi certificate, 4 opens a clicked banner, and any other index
 * reconnects the VPN. Every branch works on the one fragment it was given, through its view
 * models, bindings and cached dialog. value is cast to the type its branch expects, so a mismatched
 * value throws.
 */
package unnamed

import android.graphics.Color
import android.security.KeyChain
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.DrawableCenterTextView
import com.bytedance.topgo.view.SwitchButton
import com.bytedance.topgo.view.spark.SparkView
import com.volcengine.corplink.R

class HomeFragmentCallback(val fragment: HomeFragment, val caseIndex: Int) : ValueCallback<Any?>, ZtnaRendererFactory {
    /** The notice strip's "reconnect" link (kind 5): the same as a call with no value. */
    override fun invoke() = onResult(null)

    override fun onResult(value: Any?) {
        val receiver = fragment
        when (caseIndex) {
            // show the OTP bottom sheet
            0 -> {
                val isDisplay = value as Boolean
                val otpBottomSheetDialog = receiver.unusedHolder
                // A sheet that is already showing is left alone. Otherwise the layout is inflated
                // afresh on each call, even when the dialog object is reused.
                if (otpBottomSheetDialog == null || !otpBottomSheetDialog.isShowing()) {
                    val frameLayout = LayoutInflater.from(receiver.getActivity()).inflate(R.layout.layout_otp_bottom_sheet, null as ViewGroup?, false)
                    // id of the first view that could not be found
                    var missingId = R.id.btn_login_bottom_sheet
                    val loginBtn = ViewBindings.findChildViewById<Button>(frameLayout, R.id.btn_login_bottom_sheet)
                    if (loginBtn != null) {
                        missingId = R.id.ll_login_bottom_sheet
                        if (ViewBindings.findChildViewById<LinearLayout>(frameLayout, R.id.ll_login_bottom_sheet) != null) {
                            missingId = R.id.tv_otp_edit
                            val editLayout = ViewBindings.findChildViewById<DrawableCenterTextView>(frameLayout, R.id.tv_otp_edit)
                            if (editLayout != null) {
                                missingId = R.id.tv_otp_migration
                                val migration = ViewBindings.findChildViewById<DrawableCenterTextView>(frameLayout, R.id.tv_otp_migration)
                                if (migration != null) {
                                    missingId = R.id.tv_otp_scan
                                    val scan = ViewBindings.findChildViewById<DrawableCenterTextView>(frameLayout, R.id.tv_otp_scan)
                                    if (scan != null) {
                                        val rootView = frameLayout as ConstraintLayout
                                        // Both entries follow isDisplay the same way: true sets 0
                                        // (View.VISIBLE) on each and false sets 8 (View.GONE), so
                                        // they are shown or hidden together.
                                        val editResult = if (isDisplay) 0 else 8
                                        editLayout.visibility = editResult
                                        val migrationResult = if (!isDisplay) 8 else 0
                                        migration.visibility = migrationResult
                                        // Indexes 4 to 7 give each of the four entries its own
                                        // BottomSheetClickListener branch on the same fragment.
                                        val slClickListener = BottomSheetClickListener(receiver, 4)
                                        editLayout.setOnClickListener(slClickListener)
                                        val migrationClickListener = BottomSheetClickListener(receiver, 5)
                                        migration.setOnClickListener(migrationClickListener)
                                        val scanClickListener = BottomSheetClickListener(receiver, 6)
                                        scan.setOnClickListener(scanClickListener)
                                        val loginClickListener = BottomSheetClickListener(receiver, 7)
                                        loginBtn.setOnClickListener(loginClickListener)
                                        // The dialog is created once and cached on the fragment,
                                        // and later calls reuse it with new content. With no
                                        // activity attached no dialog is created and nothing is
                                        // shown, and the method still returns normally.
                                        if (receiver.unusedHolder == null) {
                                            val activity = receiver.getActivity()
                                            receiver.unusedHolder = if (activity != null) DialogView(activity) else null
                                        }
                                        val bottomSheetDialog = receiver.unusedHolder
                                        if (bottomSheetDialog != null) {
                                            bottomSheetDialog.setCanceledOnTouchOutside(true)
                                            bottomSheetDialog.setCancelable(true)
                                            bottomSheetDialog.setContentView(rootView)
                                            // After setContentView the layout has a parent
                                            // supplied by the dialog, and that parent's background
                                            // is cleared to transparent.
                                            val parentView = rootView.getParent() as ViewGroup
                                            parentView.setBackgroundResource(android.R.color.transparent)
                                            bottomSheetDialog.show()
                                        }
                                        return
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when one of the five views was not found.
                    throw NullPointerException("Missing required view with ID: ".plus(frameLayout.getResources().getResourceName(missingId)))
                }
            }
            // confirm deleting an OTP account
            1 -> {
                val account = value as OTPBean
                val homeFragment = receiver
                // The title colour and the red confirm colour are read from resources on each call
                // and passed to showConfirmDialog.
                val unlinkColor = homeFragment.getResources().getColor(R.color.text_title_black)
                val unlinkConfirmColor = homeFragment.getResources().getColor(R.color.dialog_red_color)
                // The message joins the delete prompt, the account issuer and, on a new line, the
                // email. Confirming runs DeleteOtpDialogAction with this fragment and account.
                DialogUtils.showDialog(homeFragment.getActivity(), homeFragment.getString(R.string.otp_delete_dialog_account) + " " + account.issuer + " \n" + account.email, 4, homeFragment.getString(R.string.otp_delete_dialog_title), homeFragment.getString(R.string.otp_delete_dialog_del), homeFragment.getString(R.string.dialog_cancel), true, false, unlinkColor, unlinkConfirmColor, DeleteOtpDialogAction(3, homeFragment, account), DialogClickHandler(10))
            }
            2 -> {
                val bean = value as OTPBean?
                receiver.mfaViewModel.getMfaType("get_otp")
            }
            // install the wifi certificate
            3 -> {
                val isDisplay = value as Boolean?
                val storeLazy = receiver.unusedStoreLazy
                // Installation is attempted only while the store reports its config as not yet
                // successful.
                if (!(storeLazy.value as CertPreferenceStore).isConfigSuccess()) {
                    val pk12 = (storeLazy.value as CertPreferenceStore).getPk12()
                    val empty = TextUtils.isEmpty(pk12)
                    val logTag = receiver.logTag
                    if (empty) {
                        // A null or empty pk12 is only logged.
                        SdkUtils.logError(logTag, "failed to install wifi cert pk12 = ".plus(pk12), null)
                    } else {
                        var cert: ByteArray? = null
                        try {
                            // Flag 0 is Base64.DEFAULT. Malformed input throws, and the exception
                            // is logged before the branch ends early.
                            cert = Base64.decode(pk12, Base64.DEFAULT)
                        } catch (e: java.lang.Exception) {
                            SdkUtils.logError(logTag, "failed to base64 decode pk12", e)
                            return
                        }
                        if (cert == null) {
                            SdkUtils.logError(logTag, "wifi cert is null", null)
                        } else {
                            try {
                                // The KeyChain install intent carries the decoded bytes under
                                // "PKCS12" and a display name under "name". The name is derived
                                // from the stored activation code, and if that code is missing the
                                // !! throws inside this try and is logged.
                                val intent = KeyChain.createInstallIntent()
                                intent.putExtra("PKCS12", cert)
                                AppConfig.getInstance()
                                val storeValue = AppConfig.getString("activate_code")!!
                                intent.putExtra("name", ByteUtils.toCertName(storeValue))
                                // The system installer returns its result to this fragment under
                                // request code 101.
                                receiver.startActivityForResult(intent, 101)
                            } catch (e: java.lang.Exception) {
                                SdkUtils.logError(logTag, "failed to parse pk12", e)
                            }
                        }
                    }
                }
            }
            // banner clicked
            4 -> {
                val url = value as String?
                if (!TextUtils.isEmpty(url)) {
                    val homeFragment = receiver
                    val homeViewModelValue = homeFragment.homeViewModel
                    homeViewModelValue.reportClickBanner(url!!)
                    val it = homeFragment.getActivity()
                    if (it != null) {
                        DeepLinkRouter.openLink(it, url)
                    }
                }
            }
            // reconnect the VPN
            else -> {
                val result = value as Boolean?
                val activity = receiver.getActivity()
                val mainActivity = if (activity is MainActivity) activity else null
                // Runs only when the fragment sits in a MainActivity and VPN mode is not disabled.
                if (mainActivity != null && !receiver.checkVpnModeDisabled()) {
                    val homeViewModelValue = receiver.homeViewModel
                    // The UI is updated first: the tips flag is reset, the switch is set on
                    // through setCheckedNoEvent and the spark line is recoloured. Only then is
                    // connectVpn called and the state view set to connecting.
                    homeViewModelValue.setAlreadyShowNeworkChangeTips(false)
                    (receiver.mVpnCardBinding.switchVpn as SwitchButton).setCheckedNoEvent(true)
                    val color = Color.parseColor("#FF20E79B")
                    (receiver.mVpnCardBinding.vChart as SparkView).setLineColor(color)
                    mainActivity.connectVpn()
                    (receiver.mVpnCardBinding.pbRight as ProgressBar).visibility = View.VISIBLE
                }
            }
        }
    }
}
