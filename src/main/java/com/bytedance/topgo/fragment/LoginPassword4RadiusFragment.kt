/*
 * Password page for RADIUS accounts (first sign-in version): the answer may ask for the RADIUS
 * server's challenge or a second factor (LoginPasswordRadiusCallback 0); the user's details then
 * go on as on the other pages.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.LoginByRadiusResult
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.network.RXLoadCallback
import com.bytedance.topgo.network.RxUtils
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.HashUtils
import unnamed.HexUtils
import unnamed.LoginPasswordRadiusCallback
import unnamed.RepairAction
import unnamed.ToastUtils
import unnamed.ViewBinding2

/**
 * Signs a RADIUS account in by posting the hashed password straight to RadiusLoginApi, not through
 * the view model's login. onCreate reads the "auth" list, onCreateView keeps the password field
 * and a ViewBinding2 of the root and its loading button, and onViewCreated wires the observers and
 * the button, so login() can only run after the view exists. Both outcomes of the request go to
 * LoginPasswordRadiusCallback: success with kind 0, failure with kind 3 after the view model
 * handles the error. The view model's userInfo and forgetLookUp values go to kinds 1 and 2.
 */
class LoginPassword4RadiusFragment : LoginBaseAccountFragment() {
    /**
     * Set in onCreateView; onViewCreated and login() dereference it with !!, so both need the view
     * to have been created.
     */
    @JvmField var mBinding: ViewBinding2? = null
    private lateinit var passwordInput: PasswordEditText
    /**
     * The getter is renamed on the JVM so that it does not clash with the public getViewModel()
     * below; the instance is shared with the activity, so account comes from the earlier page.
     */
    @get:JvmName("viewModelDelegate")
    private val viewModel: LoginViewModel by activityViewModels {
        // The cast throws ClassCastException if invoke returns anything but a factory.
        RepairAction(this, 10).invoke() as ViewModelProvider.Factory
    }
    private var authTypes: ArrayList<String>? = null

    fun getViewModel(): LoginViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the fragment has no arguments or no "auth" key.
        authTypes = arguments?.getStringArrayList("auth")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_password, container, false)
        passwordInput = root.findViewById(R.id.et_login_password)
        mBinding = ViewBinding2(root, root.findViewById<LoadingButton>(R.id.login_btn_login))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set again on every view creation, matching the "platform" value that login() sends.
        viewModel.mLoginPlatform = "radius"
        // Observers tied to viewLifecycleOwner are dropped with the view, so a recreated view does
        // not stack them.
        viewModel.userInfo.observe(viewLifecycleOwner) { LoginPasswordRadiusCallback(this, 1).invoke(it) }
        // A null lookup is skipped; userInfo above is passed on even when null.
        viewModel.forgetLookUp.observe(viewLifecycleOwner) { if (it != null) LoginPasswordRadiusCallback(this, 2).invoke(it) }
        view.findViewById<TextView>(R.id.tv_login_password_title).text = getString(R.string.login_password_title2, viewModel.account)
        view.findViewById<View>(R.id.iv_login_back).setOnClickListener { findNavController().popBackStack() }
        // The forgot-password link and both other-method entries stay hidden, so this page offers
        // none of them.
        view.findViewById<View>(R.id.tv_forget_password).visibility = View.GONE
        view.findViewById<View>(R.id.tv_auth1).visibility = View.GONE
        view.findViewById<View>(R.id.tv_auth2).visibility = View.GONE
        mBinding!!.loadingButton.setOnButtonClicked { login() }
    }

    private fun login() {
        val password = passwordInput.text
        // An empty password only shows a hint; no request is sent and the button does not start
        // loading.
        if (password.isEmpty()) {
            ToastUtils.show(R.string.login_password_input_hint)
            return
        }
        mBinding!!.loadingButton.startLoading()
        // If HexUtils.toHex gives "AB01", "ab01" is sent; when digest returns null the password
        // field is "".
        val body = JSONObject()
            .put("user_name", viewModel.account)
            .put("platform", "radius")
            .put("password", HashUtils.digest(password)?.let { HexUtils.toHex(it).lowercase() } ?: "")
        val api = ApiClient.createService(RadiusLoginApi::class.java)
        // The JSON text becomes the request body through the view model, and the callback is built
        // on the same view model.
        RxUtils.processRxObservable(api.login(viewModel.createJsonRequestBody(body.toString())),
            object : RXLoadCallback<LoginByRadiusResult>(viewModel) {
                override fun loadSuccess(model: LoginByRadiusResult?) {
                    LoginPasswordRadiusCallback(this@LoginPassword4RadiusFragment, 0).invoke(model)
                }

                override fun loadFail(e: Throwable) {
                    // The error is handled by the view model first, then the same throwable goes
                    // to the callback.
                    viewModel.handleNetworkError(e)
                    LoginPasswordRadiusCallback(this@LoginPassword4RadiusFragment, 3).invoke(e)
                }
            })
    }

    /** Opens the second-factor page with [mfa] first ([forget] for the forgotten-password reset). */
    fun startMfa(forget: Boolean, mfa: String, auth: ArrayList<String>) {
        // Unlike navigateToMfa on the plain password page, no "login_by_pwd" flag is set here.
        val args = Bundle()
        args.putString("mfa", mfa)
        args.putStringArrayList("auth", auth)
        args.putBoolean("forget_password", forget)
        findNavController().navigate(R.id.action_passwordRadiusFragment_to_mfaFragment, args)
    }

    fun handleUserInfo(userInfo: UserInfo) {
        // Finishing the sign-in is left to the base class's signInWithUserInfo.
        signInWithUserInfo(userInfo)
    }
}
