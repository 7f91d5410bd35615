/*
 * Employee Wi-Fi (corplink://employee_wifi): fetches the Wi-Fi settings, keeps them as
 * "guest_wifi_setting" and opens the page of the preferred authentication type, the first of
 * support_auth_types: the certificate page for "eap-tls", else the account (PEAP) page.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel
import com.volcengine.corplink.R
import unnamed.AppConfig
import unnamed.BaseViewModel

class EmployeeWifiHomeActivity : BaseActivity() {
    private val viewModel: EmployeeWifiViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_wifi_home)
        if (savedInstanceState == null) viewModel.getWifiSetting()
    }

    override fun initViewModel(): BaseViewModel {
        viewModel.wifiSetting.observe(this) { setting ->
            AppConfig.getInstance().putObject(setting, "guest_wifi_setting")
            val host = supportFragmentManager.findFragmentById(R.id.nav_host_employee_wifi) as NavHostFragment
            if (host.navController.currentDestination != null) return@observe
            val graph = host.navController.navInflater.inflate(R.xml.nav_employee_wifi)
            val first = setting?.employeeSetting?.supportAuthTypes?.firstOrNull()
            graph.setStartDestination(if (first == "eap-tls") R.id.employeeWifiCertFragment else R.id.employeeWifiPwdFragment)
            host.navController.graph = graph
        }
        return viewModel
    }
}
