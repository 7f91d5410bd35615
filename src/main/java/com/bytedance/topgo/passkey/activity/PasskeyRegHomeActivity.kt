/*
 * Passkeys (from account security): hosts the passkey pages of xml/nav_passkey in
 * passkey_nav_host, starting at the list. The PasskeyViewmodel the pages share is this activity's,
 * so its loading and alert signals show here.
 */
package com.bytedance.topgo.passkey.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.volcengine.corplink.R
import unnamed.BaseViewModel

class PasskeyRegHomeActivity : BaseActivity() {
    private val viewModel: PasskeyViewmodel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passkey_reg_home)
    }

    override fun initViewModel(): BaseViewModel = viewModel
}
