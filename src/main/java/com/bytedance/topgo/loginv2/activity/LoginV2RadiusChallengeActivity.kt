/*
 * The RADIUS server's challenge during a RADIUS sign-in: the user types the answer (e.g. a token
 * code) and the sign-in goes on with the step the server names next.
 */
package com.bytedance.topgo.loginv2.activity

import android.os.Bundle
import android.view.View
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import unnamed.BaseViewModel
import unnamed.ToastUtils

class LoginV2RadiusChallengeActivity : LoginV2BaseActivity() {
    override val logTag = "LoginV2RadiusChallengeActivity"
    private lateinit var button: LoadingButton

    override fun initViewModel(): BaseViewModel {
        val model = super.initViewModel()
        // Answers to radiusChallenge arrive here. Loading stops before the base class acts on the
        // next step.
        getViewModel().loginResult.observe(this) {
            button.stopLoading()
            handleLoginResult(getViewModel().mCurrentAccount, it)
        }
        return model
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2_radius_challenge)
        // The account is kept on the view model so handleLoginResult receives it along with the
        // answer.
        val account = intent.getStringExtra("mfa_account") ?: ""
        getViewModel().mCurrentAccount = account
        val input = findViewById<ClearIconEditText>(R.id.et_challenge_code)
        button = findViewById(R.id.login_btn_verify)
        findViewById<View>(R.id.iv_login_back).setOnClickListener { finish() }
        button.setOnButtonClicked {
            // The input is trimmed first. A blank answer only shows a hint and sends no request.
            val code = input.text?.toString()?.trim() ?: ""
            if (code.isEmpty()) {
                ToastUtils.show(R.string.login_mfa_input_hint)
            } else {
                button.startLoading()
                // The callback stops the loading state, and the loginResult observer does the
                // same.
                getViewModel().radiusChallenge(account, code) { button.stopLoading() }
            }
        }
    }
}
