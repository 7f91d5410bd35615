/*
 * Sets a new password in the second sign-in version: after a forgotten-password check
 * ("forget_password") or when the server asks for the initial password to be changed
 * ("force_password_change" says whether it may be skipped). The company's password rule comes as
 * "pwd_rule". LoginV2ResetPwdClickListener handles the buttons (0 back, 1 set, 2 skip); the answer
 * names the next step (usually back to the sign-in with the new password).
 */
package com.bytedance.topgo.loginv2.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.fragment.LoginPasswordSetFragment
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.volcengine.corplink.R
import unnamed.BaseViewModel
import unnamed.LoginV2ResetPwdClickListener

class LoginV2ResetPwdActivity : LoginV2BaseActivity() {
    class Binding(
        val etPassword: PasswordEditText,
        val etPasswordConfirm: PasswordEditText,
        val tvPasswordError: TextView,
        val tvPwdRule: TextView,
        val btnConfirm: LoadingButton,
        val tvSkip: TextView,
    )

    override val logTag = "LoginV2ResetPwdActivity"
    lateinit var mBinding: Binding
    var forgetPassword = false
    /**
     * The default of true hides skip, and it matches the getBooleanExtra default below, so skip
     * appears only when the extra is explicitly false.
     */
    var forcePasswordChange = true
    /**
     * This is the fallback rule, used when no "pwd_rule" extra arrives.
     */
    var passwordRule = TenantConfigBean.PasswordRule().apply { setCase(true); setDigits(true) }

    fun loginViewModel(): LoginV2ViewModel = getViewModel()

    override fun initViewModel(): BaseViewModel {
        val model = super.initViewModel()
        // Answers to the password request arrive here. The button stops loading, and then the base
        // class acts on the next step.
        getViewModel().loginResult.observe(this) {
            mBinding.btnConfirm.stopLoading()
            handleLoginResult(getViewModel().mCurrentAccount, it)
        }
        return model
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2_reset_pwd)
        forgetPassword = intent.getBooleanExtra("forget_password", false)
        forcePasswordChange = intent.getBooleanExtra("force_password_change", true)
        (intent.getSerializableExtra("pwd_rule") as TenantConfigBean.PasswordRule?)?.let { passwordRule = it }
        mBinding = Binding(
            findViewById(R.id.et_password),
            findViewById(R.id.et_password_confirm),
            findViewById(R.id.tv_password_error),
            findViewById(R.id.tv_pwd_rule),
            findViewById(R.id.btn_confirm),
            findViewById(R.id.tv_skip),
        )
        findViewById<TextView>(R.id.tv_reset_title).setText(
            if (forgetPassword) R.string.login_pwd_forget_title else R.string.account_home_item_pwd_set)
        mBinding.tvPwdRule.text = ruleText()
        findViewById<View>(R.id.iv_login_back).setOnClickListener(LoginV2ResetPwdClickListener(this, 0))
        mBinding.btnConfirm.setOnButtonClicked(LoginV2ResetPwdClickListener(this, 1))
        mBinding.tvSkip.visibility = if (forcePasswordChange) View.GONE else View.VISIBLE
        mBinding.tvSkip.setOnClickListener(LoginV2ResetPwdClickListener(this, 2))
    }

    private fun ruleText(): String {
        val parts = ArrayList<String>()
        // Upper and lower together produce one combined "case" phrase; otherwise, whichever of the
        // two is set produces its own phrase.
        if (passwordRule.upper && passwordRule.lower) parts.add(getString(R.string.account_pwd_rule_case).trim())
        else if (passwordRule.upper) parts.add(getString(R.string.account_pwd_rule_upper).trim())
        else if (passwordRule.lower) parts.add(getString(R.string.account_pwd_rule_lower).trim())
        if (passwordRule.digits) parts.add(getString(R.string.account_pwd_rule_digit).trim())
        if (passwordRule.specials) parts.add(getString(R.string.account_pwd_rule_special).trim())
        // MIN_LENGTH (8) is formatted into the length sentence.
        val length = getString(R.string.account_pwd_rule_length, MIN_LENGTH)
        // With no parts, only the length sentence is shown. For example, with digits and specials,
        // the result is the length sentence, the "contain" text, a space, and then the digit and
        // special phrases joined by ", ".
        return if (parts.isEmpty()) length else length + getString(R.string.account_pwd_rule_contain) + " " + parts.joinToString(", ")
    }

    /** Checks the new password against the rule; a failure is shown under the fields. */
    fun checkPassword(): Boolean {
        val pwd = mBinding.etPassword.text
        // The && chain stops at the first failure. Each enabled class is tested by a lookahead
        // through checkPwd. For example, "abcdefg1" under a rule that requires uppercase and
        // digits fails on uppercase. "Special" means any character outside A-Z, a-z and 0-9.
        val ok = pwd.length >= MIN_LENGTH &&
            (!passwordRule.upper || LoginPasswordSetFragment.checkPwd("(?=.*[A-Z])", pwd)) &&
            (!passwordRule.lower || LoginPasswordSetFragment.checkPwd("(?=.*[a-z])", pwd)) &&
            (!passwordRule.digits || LoginPasswordSetFragment.checkPwd("(?=.*[0-9])", pwd)) &&
            (!passwordRule.specials || LoginPasswordSetFragment.checkPwd("(?=.*[^A-Za-z0-9])", pwd))
        mBinding.tvPasswordError.visibility = if (ok) View.GONE else View.VISIBLE
        // The text is set even when the check passes, but it is hidden then. An empty password
        // gets its own message instead of the rule text.
        mBinding.tvPasswordError.text = if (pwd.isEmpty()) getString(R.string.account_pwd_error_empty) else mBinding.tvPwdRule.text
        mBinding.etPassword.setPwdBackground(if (ok) R.drawable.bg_set_password_normal else R.drawable.bg_set_password_wrong)
        // The confirm field is always reset to the normal background; this method does not compare
        // the two fields.
        mBinding.etPasswordConfirm.setPwdBackground(R.drawable.bg_set_password_normal)
        return ok
    }

    companion object {
        /**
         * This one value sets both the length shown in the rule text and the length checked in
         * checkPassword.
         */
        const val MIN_LENGTH = 8
    }
}
