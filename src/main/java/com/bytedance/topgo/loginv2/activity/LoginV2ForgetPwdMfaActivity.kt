/*
 * Forgotten password, second sign-in version: the user proves who they are by a code to the
 * mobile number or e-mail address, or by a one-time password (one tab each); the server then
 * names the password reset as the next step.
 */
package com.bytedance.topgo.loginv2.activity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaOTPFragment
import com.volcengine.corplink.R
import unnamed.ClickHandler3

class LoginV2ForgetPwdMfaActivity : LoginV2BaseActivity() {
    override val logTag = "LoginV2ForgetPwdMfaActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2_forget_pwd)
        findViewById<android.view.View>(R.id.iv_login_back).setOnClickListener(ClickHandler3(this, 19))
        val tabs = listOf<TextView>(findViewById(R.id.tab_forget_mobile), findViewById(R.id.tab_forget_email), findViewById(R.id.tab_forget_otp))
        val pages = listOf({ LoginV2ForgetPwdMfaMobileFragment() }, { LoginV2ForgetPwdMfaEmailFragment() }, { LoginV2ForgetPwdMfaOTPFragment() })
        fun select(index: Int) {
            tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
            supportFragmentManager.beginTransaction().replace(R.id.forget_container, pages[index]() as Fragment).commitAllowingStateLoss()
        }
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { select(i) } }
        if (savedInstanceState == null) select(0)
    }
}
