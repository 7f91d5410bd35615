/*
 * Second factor by a passkey: the button asks the server for a challenge (beginVerify), the
 * passkey answers it (MfaPasskeyResponseHandler 0), and the server's verdict names the next step
 * (MfaPasskeyResponseHandler 1).
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import retrofit2.Response
import unnamed.ClickHandler3
import unnamed.LoginMfaPasskeyFactory
import unnamed.MfaPasskeyResponseHandler

/**
 * Unlike the sibling screens, this one declares no factoryKind or binding. It finds the button by
 * id and is driven by the passkey view model instead of the login model.
 */
class LoginV2MfaPasskeyFragment : LoginV2BaseFragment() {
    @JvmField val tag = "LoginV2MfaPasskeyFragment"
    /**
     * The view model is scoped to the activity, so other fragments of the same activity share it.
     * The factory lambda runs only when that instance is first created. A result that is not a
     * ViewModelProvider.Factory throws a ClassCastException on first access.
     */
    val viewModelLazy = activityViewModels<PasskeyViewmodel> { LoginMfaPasskeyFactory(this, 0).invoke() as ViewModelProvider.Factory }
    /**
     * Creation is lazy: the first read, in onViewCreated, needs the fragment to be attached to its
     * activity.
     */
    val passkeyViewModel: PasskeyViewmodel get() = viewModelLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_v2_mfa_passkey, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LoadingButton>(R.id.login_btn_verify).setOnButtonClicked(ClickHandler3(this, 25))
        passkeyViewModel.beginVerifyResponseBean.observe(viewLifecycleOwner) {
            // Response.success wraps the bare bean so the handler receives a Response whichever
            // step produced it. Null values are ignored. Because the model is activity-scoped, a
            // value from an earlier visit is delivered again when this observer starts.
            if (it != null) MfaPasskeyResponseHandler(this, 0).invoke(Response.success(it))
        }
        passkeyViewModel.finishVerifyResponseBean.observe(viewLifecycleOwner) {
            if (it != null) MfaPasskeyResponseHandler(this, 1).invoke(Response.success(it))
        }
    }

    /**
     * Gives code outside the class access to the base fragment's handleLoginResult. Both the
     * account and the result may be null.
     */
    fun onLoginResult(account: String?, result: LoginV2Result?) = handleLoginResult(account, result)
}
