/*
 * The registration guide of the trusted devices screen: the guide page ("url", "title") with an
 * install button that hands the device's client certificate ("data_cert": PKCS#12 in Base64, no
 * password) to the system's certificate installer under the name the trusted devices screen looks
 * the key up by (DeviceRegisterActivity.NAME_BYOD_CERT_PREFIX + the certificate name suffix).
 * Once the installer reports success the certificate counts as configured and the screen returns
 * RESULT_OK, upon which DeviceRegisterActivity checks the certificate with the server.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.os.Bundle
import android.security.KeyChain
import android.util.Base64
import android.widget.Button
import androidx.activity.viewModels
import com.bytedance.topgo.viewmodel.DeviceRegisterViewModel
import com.volcengine.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.CertPreferenceStore
import unnamed.SdkUtils

class DeviceRegisterLocalHtmlActivity : LocalHtmlActivity() {
    private val viewModel: DeviceRegisterViewModel by viewModels { ActivityViewModelFactory(this) }

    override val layoutId: Int = R.layout.activity_device_register_local_html

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.btn_install).setOnClickListener { installCert() }
    }

    private fun installCert() {
        val p12 = try {
            Base64.decode(intent.getStringExtra("data_cert"), Base64.DEFAULT)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "bad certificate data", e)
            null
        }
        if (p12 == null || p12.isEmpty()) {
            showToast(getString(R.string.byod_device_register_install_failed))
            return
        }
        val install = KeyChain.createInstallIntent()
        install.putExtra(KeyChain.EXTRA_PKCS12, p12)
        install.putExtra(KeyChain.EXTRA_NAME, DeviceRegisterActivity.NAME_BYOD_CERT_PREFIX + viewModel.getCertCNSuffix(true))
        startActivityForResult(install, DeviceRegisterActivity.FLAG_CONFIG_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != DeviceRegisterActivity.FLAG_CONFIG_REQUEST_CODE) {
            return
        }
        if (resultCode == RESULT_OK) {
            CertPreferenceStore().setConfigSuccess(true)
            setResult(RESULT_OK)
            finish()
        } else {
            SdkUtils.logInfo(TAG, "certificate not installed, result $resultCode")
            showToast(getString(R.string.byod_device_register_install_failed))
        }
    }

    companion object {
        private const val TAG = "DeviceRegisterLocalHtml"
    }
}
