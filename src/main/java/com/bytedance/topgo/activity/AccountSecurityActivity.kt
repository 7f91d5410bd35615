/*
 * Account and security (drawer item 0): hosts the account pages of xml/nav_account in
 * account_nav_host, starting at AccountSecurityHomeFragment. The AccountViewModel the pages share
 * is this activity's, so its loading, alert and sign-out signals show here.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.viewmodel.AccountViewModel
import com.volcengine.corplink.R
import unnamed.BaseViewModel

class AccountSecurityActivity : BaseActivity() {
    private val viewModel: AccountViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_security)
    }

    override fun initViewModel(): BaseViewModel = viewModel
}
