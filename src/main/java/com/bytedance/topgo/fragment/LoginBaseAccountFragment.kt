/*
 * Shared base for login-account fragments: it holds the activity-scoped agreement and login view
 * models and offers three actions that subclasses call. Sign-in closes the progress dialog and
 * hands the user info to the agreement view model through a MultiCallback. The change-corp and
 * privacy dialogs build their text from stored prefs or the current agreement bean, and pass
 * listeners that point back at this fragment.
 */
package com.bytedance.topgo.fragment

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import com.bytedance.topgo.viewmodel.AgreementViewmodel
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import unnamed.BaseFragment
import unnamed.DialogClickListener3
import unnamed.DismissListener
import unnamed.MultiCallback
import unnamed.AppConfig

abstract class LoginBaseAccountFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for this class
     * shares one instance.
     */
    private val mAgreementViewModel: AgreementViewmodel by activityViewModels()
    private val loginViewModel: LoginViewModel by activityViewModels()

    fun getAgreementViewModel() = mAgreementViewModel

    fun signInWithUserInfo(userInfo: UserInfo) {
        // The progress dialog is closed before the agreement step starts, not after it.
        hideProgressDialog()
        val callback = MultiCallback(2, userInfo, this)
        getAgreementViewModel().signWithCallback(callback)


    }

    fun showChangeCorpDialog() {
        var tenantName =
            AppConfig.of(
                Context.MODE_PRIVATE, "Global"
            ).getString("activate_name", "")
        // Quotes the name only when one is stored: abc becomes "abc", while a missing key yields
        // the default "" and the message gets no quote marks.
        if (!TextUtils.isEmpty(tenantName)) {
            tenantName = "\"$tenantName\""
        }
        DialogUtils.showConfirmDialog(
            activity,
            getString(R.string.login_change_corp_dialog_msg, tenantName),
            null,
            getString(R.string.login_change_corp_dialog_confirm),
            false,
            DialogClickListener3(this, 3)
        )
    }

    fun showPrivacyDialog(privacyLayout: PrivacyCheckboxGroupLayout) {
        val allProtocolLink = getAgreementViewModel().mCurrentAgreementBean?.allProtocolLink
        // A null agreement bean or a blank link leaves title null, and the next line falls back to
        // the plain label; otherwise the link is appended to the prefix.
        var title = if (!TextUtils.isEmpty(allProtocolLink)) {
            TopGoApplication.instance.getString(R.string.privacy_protocol_prefix) + allProtocolLink
        } else {
            null
        }
        title = title ?: getString(R.string.privacy_protocol_label)
        DialogUtils.showAgreementDialog(
            activity,
            title,
            getString(R.string.privacy_read_tips),
            getString(R.string.wifi_permission_agree),
            TopGoApplication.instance.getString(R.string.privacy_negative),
            MultiCallback(1, privacyLayout, this),
            DismissListener(1)
        )
    }
}
