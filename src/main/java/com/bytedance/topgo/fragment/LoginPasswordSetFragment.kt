/*
 * Lets the user enter and confirm a new password in four modes: forgotten-password recovery,
 * forced change, optional setup during login, and account settings. onCreate reads the mode flags
 * and the tenant password rule from the arguments, falling back to a default rule. onCreateView
 * binds the required views into mBinding. onViewCreated adapts texts and visibility to the mode,
 * wires listeners and view-model observers, and composes the rule description. validatePassword
 * then checks the input against that rule and the repeat field, enabling the next button only when
 * every check passes.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import java.util.regex.Pattern
import unnamed.LoginPasswordSetClickListener
import unnamed.FactoryProducer
import unnamed.FocusChangeListener
import unnamed.MultiCallback
import unnamed.ObserverFunctionAdapter
import unnamed.PasswordTextWatcher
import unnamed.PerformPwdSetResultReference
import unnamed.ResetPwdBinding
import unnamed.LayoutTitlebarBinding
import unnamed.UserInfoObserver
import unnamed.SdkUtils

class LoginPasswordSetFragment : LoginBaseAccountFragment() {
    lateinit var mBinding: ResetPwdBinding
    var isForgetPassword = false
    var isForcePasswordChange = false
    var isAccountSet = false
    /**
     * Minimum length; stays 8 unless the tenant config also carries a rule.
     */
    var passwordLength = 8
    lateinit var passwordRule: TenantConfigBean.PasswordRule
    /**
     * Built once in onViewCreated; validatePassword shows this same text for every rule failure,
     * whether length, case, digits or specials.
     */
    lateinit var pwdRuleMessage: String

    /**
     * Scoped to the hosting activity, so pwdSetResult and userInfo are the instances other
     * fragments of that activity also see.
     */
    val viewModel: LoginViewModel by activityViewModels {
        FactoryProducer(this, 11).invoke() as ViewModelProvider.Factory
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isForgetPassword = it.getBoolean(FORGET_PASSWORD, false)
            isForcePasswordChange = it.getBoolean(FORCE_PASSWORD_CHANGE, false)
            isAccountSet = it.getBoolean(ACCOUNT_SET, false)
            // Null when no tenant config was passed, in which case the default rule and length
            // apply.
            val passwordRuleClzz = it.getSerializable(PWD_RULE_CLZZ)
            // Default rule used when the tenant config carries none
            var rule = TenantConfigBean.PasswordRule().apply {
                setCase(true)
                setDigits(true)
                specials = true
            }
            if (passwordRuleClzz != null) {
                val tenantConfig = passwordRuleClzz as TenantConfigBean
                val uiRule = tenantConfig.passwordRule
                // Length and rule are taken together: a config whose rule is null keeps both the
                // default length of 8 and the default rule.
                if (uiRule != null) {
                    passwordLength = tenantConfig.passwordLength
                    rule = tenantConfig.passwordRule ?: rule
                }
            }
            passwordRule = rule
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the root view itself is what onCreateView returns.
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_login_password_set, null, false)
        // id is reassigned before each lookup, so after a failed lookup it holds the id of the
        // first missing view.
        var id = R.id.login_password_set_input
        val passwordInput = ViewBindings.findChildViewById<PasswordEditText>(view, id)
        if (passwordInput != null) {
            id = R.id.login_pwd_btn_next
            val nextButton = ViewBindings.findChildViewById<LoadingButton>(view, id)
            if (nextButton != null) {
                id = R.id.rep_password_input
                val repeatPasswordInput = ViewBindings.findChildViewById<PasswordEditText>(view, id)
                if (repeatPasswordInput != null) {
                    id = R.id.toolbar
                    val toolbarView = ViewBindings.findChildViewById<View>(view, id)
                    if (toolbarView != null) {
                        val toolbar = LayoutTitlebarBinding.bind(toolbarView)
                        id = R.id.tv_jump
                        val tvJump = ViewBindings.findChildViewById<TextView>(view, id)
                        if (tvJump != null) {
                            id = R.id.tv_login_msg
                            val tvLoginMsg = ViewBindings.findChildViewById<TextView>(view, id)
                            if (tvLoginMsg != null) {
                                id = R.id.tv_login_welcome
                                val tvLoginWelcome = ViewBindings.findChildViewById<TextView>(view, id)
                                if (tvLoginWelcome != null) {
                                    id = R.id.tv_pwd_rule
                                    val tvPwdRule = ViewBindings.findChildViewById<TextView>(view, id)
                                    if (tvPwdRule != null) {
                                        id = R.id.tv_tips
                                        val tvTips = ViewBindings.findChildViewById<TextView>(view, id)
                                        if (tvTips != null) {
                                            val root = view as ConstraintLayout
                                            mBinding = ResetPwdBinding(
                                                root,
                                                passwordInput,
                                                nextButton,
                                                repeatPasswordInput,
                                                toolbar,
                                                tvJump,
                                                tvLoginMsg,
                                                tvLoginWelcome,
                                                tvPwdRule,
                                                tvTips,
                                                1
                                            )
                                            return root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; the exception names that view's resource.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkUtils.logInfo(TAG, "onViewCreated")
        mBinding.toolbar.ivBack.setOnClickListener(LoginPasswordSetClickListener(this, 0))
        if (isForgetPassword) {
            mBinding.tvLoginWelcome.text = getString(R.string.login_pwd_forget_title)
            mBinding.tvLoginMsg.text = getString(R.string.account_pwd_new_hint)
        }
        // Account-settings mode hides the login headings and relabels the toolbar and button; it
        // can overlap with forgot-password mode, whose texts are then hidden.
        if (isAccountSet) {
            mBinding.tvLoginWelcome.visibility = View.GONE
            mBinding.tvLoginMsg.visibility = View.GONE
            mBinding.toolbar.title.setText(R.string.account_home_item_pwd_set)
            mBinding.nextButton.setText(getString(R.string.account_mfa_commit))
        }
        // The skip link is shown only in the optional login setup, not in forgot, account-set or
        // forced-change modes.
        if (isForgetPassword || isAccountSet) {
            mBinding.tvJump.visibility = View.GONE
        } else {
            mBinding.tvJump.visibility = if (isForcePasswordChange) View.GONE else View.VISIBLE
            mBinding.tvLoginMsg.text = getString(
                if (isForcePasswordChange) {
                    R.string.login_pwd_set_msg
                } else {
                    R.string.login_pwd_set_msg_unnecessary
                }
            )
        }
        // Agreement signing runs only outside forced change and only if user info is already
        // loaded at this point.
        if (!isForcePasswordChange) {
            viewModel.userInfo?.value?.let {
                getAgreementViewModel().signWithCallback(MultiCallback(4, it, this@LoginPasswordSetFragment))
            }
        }
        mBinding.tvJump.setOnClickListener(LoginPasswordSetClickListener(this, 1))
        // Both observers use the view lifecycle as owner, so they stop receiving updates once
        // the fragment's view is destroyed.
        viewModel.pwdSetResult.observe(viewLifecycleOwner, ObserverFunctionAdapter(0, PerformPwdSetResultReference(this)))
        viewModel.userInfo.observe(viewLifecycleOwner, ObserverFunctionAdapter(0, UserInfoObserver(this)))
        val sb = StringBuilder()
        // Example: length 8 with upper, lower and digits but no specials gives the length text,
        // the contain text, the case text plus separator and the digit text plus separator, then
        // the final separator is trimmed. With length 0 and no flags the message stays empty.
        if (passwordLength > 0 || passwordRule.upper || passwordRule.lower || passwordRule.digits || passwordRule.specials) {
            sb.append(getString(R.string.account_pwd_rule_length, passwordLength))
            if (passwordRule.upper || passwordRule.lower || passwordRule.digits || passwordRule.specials) {
                sb.append(getString(R.string.account_pwd_rule_contain))
            }
            val and = getString(R.string.account_pwd_rule_and)
            if (passwordRule.upper && passwordRule.lower) {
                sb.append(getString(R.string.account_pwd_rule_case)).append(and)
            } else if (passwordRule.upper) {
                sb.append(getString(R.string.account_pwd_rule_upper)).append(and)
            } else if (passwordRule.lower) {
                sb.append(getString(R.string.account_pwd_rule_lower)).append(and)
            }
            if (passwordRule.digits) {
                sb.append(getString(R.string.account_pwd_rule_digit)).append(and)
            }
            if (passwordRule.specials) {
                sb.append(getString(R.string.account_pwd_rule_special)).append(and)
            }
            // The buffer cannot be empty here because the length text is always appended first
            // inside this branch.
            val lastChar = sb[sb.length - 1]
            // Each clause ends with the separator string, so a trailing comma or enumeration mark
            // left by the last clause is removed.
            if (lastChar == ',' || lastChar == '、') {
                sb.deleteCharAt(sb.length - 1)
            }
        }
        pwdRuleMessage = sb.toString()
        mBinding.tvPwdRule.text = pwdRuleMessage
        mBinding.nextButton.setOnButtonClicked(LoginPasswordSetClickListener(this, 2))
        val textWatcher = PasswordTextWatcher(this, 3)
        mBinding.passwordInput.setOnFocusChangeCallback(FocusChangeListener(this, 0))
        // The text watcher is attached only to the repeat field's inner edit text.
        mBinding.repeatPasswordInput.binding.editText.addTextChangedListener(textWatcher)
    }

    /**
     * Runs the checks in order and keeps only the first failure. Example with length 8 and
     * specials required: "abc" fails on length, "Abcdefgh1" fails on specials, and a valid
     * password that differs from the repeat field gives the not-same message.
     */
    fun validatePassword() {
        val pwd = mBinding.passwordInput.text
        var tips = if (TextUtils.isEmpty(pwd)) {
            getString(R.string.account_pwd_error_empty)
        } else if (pwd.length < passwordLength) {
            pwdRuleMessage
        } else if (passwordRule.upper && !checkPwd("(?=.*[A-Z])", pwd)) {
            pwdRuleMessage
        } else if (passwordRule.lower && !checkPwd("(?=.*[a-z])", pwd)) {
            pwdRuleMessage
        } else if (passwordRule.digits && !checkPwd("(?=.*[0-9])", pwd)) {
            pwdRuleMessage
        } else if (passwordRule.specials && !checkPwd("(?=.*[`!@#$%^&*_\\-+=|{}()\\[\\]:;'\"<>?\\\\.,])", pwd)) {
            pwdRuleMessage
        } else if (!pwd.equals(mBinding.repeatPasswordInput.text)) {
            getString(R.string.account_pwd_error_notSame)
        } else {
            ""
        }
        // An empty message means every check passed, which is the only case where the next button
        // is enabled.
        if (TextUtils.isEmpty(tips)) {
            mBinding.tvTips.visibility = View.GONE
            mBinding.nextButton.setEnable(true)
        } else {
            mBinding.tvTips.visibility = View.VISIBLE
            mBinding.tvTips.text = tips
            mBinding.nextButton.setEnable(false)
        }
    }

    companion object {
        private const val TAG = "LoginPasswordSetFragment"
        /**
         * Argument keys read in onCreate; callers must use the same keys when building the bundle.
         */
        private const val FORGET_PASSWORD = "forget_password"
        private const val FORCE_PASSWORD_CHANGE = "force_password_change"
        private const val ACCOUNT_SET = "account_set"
        private const val PWD_RULE_CLZZ = "pwd_rule"

        /**
         * Returns whether find() locates a match of regex in pwd. A pattern that throws is logged
         * and treated as no match, which validatePassword reports as a rule failure.
         */
        fun checkPwd(regex: String, pwd: String): Boolean {
            return try {
                Pattern.compile(regex).matcher(pwd).find()
            } catch (th: Throwable) {
                SdkUtils.logError(TAG, "checkPwd error ", th)
                false
            }
        }
    }
}
