/*
 * Shows the initial-password login screen: it reads the allowed auth types from its arguments,
 * binds the layout by hand, and wires the shared LoginViewModel's results and the screen's
 * controls to listener objects that call back into this fragment. onCreate must run before
 * onViewCreated so that authTypes is set when the alternative auth options are chosen.
 * onCreateView must succeed before onViewCreated, because it is the only place mBinding is
 * assigned. The same authTypes list is forwarded to the MFA screen by navigateToMfa.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import unnamed.ButtonClickListener
import unnamed.InitPasswordBinding
import unnamed.ObserverFunctionAdapter as LiveDataObserverWrapper
import unnamed.LoginObserver
import unnamed.LayoutTitlebarBinding

// 初始密码界面
class LoginInitPwdFragment : LoginBaseAccountFragment() {

    lateinit var mBinding: InitPasswordBinding
    /**
     * Same activity and same class as the base's loginViewModel, so both names resolve to one
     * shared instance.
     */
    private val mInitPwdViewModel: LoginViewModel by activityViewModels()
    /**
     * Null when the arguments carry no "auth" list; then no list is forwarded to MFA, and null is
     * passed as the filter further below.
     */
    private var authTypes: ArrayList<String>? = null
    var firstAuthType: String? = null
    var secondAuthType: String? = null

    fun navigateToMfa(userId: String) {
        // An empty user id makes this a no-op, so no navigation happens.
        if (!TextUtils.isEmpty(userId)) {
            val bundle = Bundle()
            bundle.putString("mfa", userId)
            // The "auth" key is left out, rather than set to null, when there is no list.
            if (authTypes != null) {
                bundle.putStringArrayList("auth", authTypes)
            }
            bundle.putBoolean("forget_password", false)
            findNavController().navigate(
                R.id.action_loginInitPwdFragment_to_mfaFragment,
                bundle
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 接收验证方式
        arguments?.let { args ->
            authTypes = args.getStringArrayList("auth")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent and not attached, because the fragment manager adds the
        // returned view itself.
        val root: View = LayoutInflater.from(this.activity).inflate(
            R.layout.fragment_login_initpassword,
            null, false
        )
        // id of the first required view that is missing from the layout
        var missingId = R.id.et_password
        val etPassword = ViewBindings.findChildViewById<PasswordEditText>(root, R.id.et_password)
        if (etPassword != null) {
            // The root must be a LinearLayout; any other root type throws ClassCastException here.
            val layout = root as LinearLayout
            missingId = R.id.login_btn_next
            val loginBtnNext = ViewBindings.findChildViewById<LoadingButton>(root, R.id.login_btn_next)
            if (loginBtnNext != null) {
                missingId = R.id.toolbar
                val toolbarView = ViewBindings.findChildViewById<View>(root, R.id.toolbar)
                if (toolbarView != null) {
                    val toolbar = LayoutTitlebarBinding.bind(toolbarView)
                    missingId = R.id.tv_auth1
                    val tvAuth1 = ViewBindings.findChildViewById<TextView>(root, R.id.tv_auth1)
                    if (tvAuth1 != null) {
                        missingId = R.id.tv_auth2
                        val tvAuth2 = ViewBindings.findChildViewById<TextView>(root, R.id.tv_auth2)
                        if (tvAuth2 != null) {
                            missingId = R.id.tv_help
                            val tvHelp = ViewBindings.findChildViewById<TextView>(root, R.id.tv_help)
                            if (tvHelp != null) {
                                missingId = R.id.tv_login_password_title
                                val tvLoginPasswordTitle =
                                    ViewBindings.findChildViewById<TextView>(root, R.id.tv_login_password_title)
                                if (tvLoginPasswordTitle != null) {
                                    missingId = R.id.tv_login_password_title1
                                    // This view is only checked for presence and is not kept in
                                    // the binding.
                                    if (ViewBindings.findChildViewById<TextView>(
                                            root,
                                            R.id.tv_login_password_title1
                                        ) != null
                                    ) {
                                        mBinding = InitPasswordBinding(
                                            layout, etPassword, loginBtnNext, toolbar,
                                            tvAuth1, tvAuth2, tvHelp, tvLoginPasswordTitle
                                        )
                                        return mBinding.root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup fails. For example, if tv_auth2 is absent, missingId was set to
        // it just before its lookup, so the message names that view rather than an earlier one.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun getInitPwdViewModel() = mInitPwdViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each LiveData gets its own LoginObserver index: 0 for loginResult, 1 for userInfo and 2
        // for tenantConfig, all bound to this fragment's view lifecycle.
        getInitPwdViewModel().loginResult.observe(
            viewLifecycleOwner,
            LiveDataObserverWrapper(14, LoginObserver(this, 0))
        )

        getInitPwdViewModel().userInfo.observe(viewLifecycleOwner, LiveDataObserverWrapper(14, LoginObserver(this, 1)))

        getInitPwdViewModel().tenantConfig.observe(viewLifecycleOwner, LiveDataObserverWrapper(14, LoginObserver(this, 2)))

        // ButtonClickListener indices are distinct per control: 0 for back, 1 for next, 2 for
        // help, and 3 and 4 for the two auth options.
        mBinding.toolbar.ivBack.setOnClickListener(ButtonClickListener(this, 0))
        mBinding.tvLoginPasswordTitle.text =
            getString(
                R.string.login_password_title2,
                getInitPwdViewModel().account
            )

        // The !! throws NullPointerException if the view model returns null instead of a list.
        val beans = getInitPwdViewModel().getAuthTypeExcludeOne(
            "init_password",
            "password",
            null, authTypes
        )!!
        // Only the first two entries are used: for ["a", "b", "c"], tvAuth1 gets a, tvAuth2 gets
        // b, and c is ignored. With a single entry, tvAuth2 keeps its layout text and gets no
        // listener, and secondAuthType stays null.
        if (beans.isNotEmpty()) {
            firstAuthType = beans[0]
            mBinding.tvAuth1.text =
                getInitPwdViewModel().getAuthString(firstAuthType)
            mBinding.tvAuth1.setOnClickListener(
                ButtonClickListener(this, 3)
            )
        }
        if (beans.size > 1) {
            secondAuthType = beans[1]
            mBinding.tvAuth2.text =
                getInitPwdViewModel().getAuthString(secondAuthType)
            mBinding.tvAuth2.setOnClickListener(
                ButtonClickListener(this, 4)
            )
        }

        mBinding.loginBtnNext.setOnButtonClicked(
            ButtonClickListener(this, 1)
        )
        mBinding.tvHelp.setOnClickListener(ButtonClickListener(this, 2))
    }

}
