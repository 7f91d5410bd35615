/*
 * Employee Wi-Fi and wired network data: the Wi-Fi settings (cached as "guest_wifi_setting"), the
 * employee card's setting, the password resets and the 802.1X client certificate. The certificate's
 * key and request are made once per device (saveCsrInfo) and kept in the certificate store with the
 * issued PKCS#12 (applyCert); applyCertResult is 0 when a certificate is ready, 2 while a request is
 * already under way, 1 when it failed.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.WifiCertStatusBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.network.BaseResponse
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.CertPreferenceStore
import unnamed.DeviceUtils
import unnamed.EmployeeWifiApi
import unnamed.ClearableLiveData
import unnamed.SdkUtils
import wireguard.Wireguard

class EmployeeWifiViewModel(application: Application) : BaseViewModel(application) {
    private val api: EmployeeWifiApi by lazy { createApi() }
    val store: CertPreferenceStore by lazy { createStore() }

    val wifiSetting = ClearableLiveData<WifiSettingBean>()
    val pwdWifiSetting = ClearableLiveData<WifiSettingBean.EmployeeSetting>()
    val refreshPasswordResult = ClearableLiveData<WifiSettingBean>()
    val resetResult = ClearableLiveData<BaseResponse<Any>>()
    val applyCertResult = ClearableLiveData<Int>()
    val certStatus = ClearableLiveData<WifiCertStatusBean>()

    @Volatile
    private var applying = false

    fun getWifiSetting() {
        launch({ api.getWifiSetting() }, wifiSetting)
    }

    /** The settings again, for the employee card: its setting goes to pwdWifiSetting. */
    fun requestPwdWifiSetting() {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { api.getWifiSetting() }
                if (response.code != 0) {
                    handleCommonMessage(response)
                    return@launch
                }
                AppConfig.getInstance().putObject(response.data, "guest_wifi_setting")
                wifiSetting.value = response.data
                pwdWifiSetting.value = response.data?.employeeSetting
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                handleNetworkError(t)
            }
        }
    }

    /** The settings after a reset, with the new password. */
    fun refreshPassword() {
        launch({ api.getWifiSetting() }, refreshPasswordResult, showFailMsg = true)
    }

    fun resetWiredPassword() {
        launchT({ api.resetWiredPassword() }, resetResult, loading = true)
    }

    fun resetEmployeePassword() {
        launchT({ api.resetEmployeePassword() }, resetResult, loading = true)
    }

    /**
     * Makes this device's key and certificate request for the employee account once; a kept
     * request is reused.
     */
    fun saveCsrInfo(setting: WifiSettingBean.EmployeeSetting) {
        if (!store.getCsr().isNullOrEmpty() || setting.account.isNullOrEmpty()) return
        try {
            val did = DeviceUtils.getDeviceId(TopGoApplication.instance.applicationContext)
            val csrAndKey = Wireguard.createCSR4BYOD(setting.account, "Security", "Employee Wi-Fi", did)
            store.preferences.putString(store.csrKey, csrAndKey.substringBefore("|"))
                .putString(store.privateKeyKey, csrAndKey.substringAfter("|"))
                .putString(store.emailKey, setting.account)
                .putLong(store.createTimeKey, System.currentTimeMillis()).apply()
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "failed to create the Wi-Fi certificate request", e)
        }
    }

    /**
     * Sends the kept request and keeps the issued certificate as a PKCS#12; [force] asks again
     * when one is already kept.
     */
    fun applyCert(force: Boolean) {
        if (applying) {
            applyCertResult.value = 2
            return
        }
        if (!force && !store.getPk12().isNullOrEmpty()) {
            applyCertResult.value = 0
            return
        }
        (AppConfig.getInstance().getObject("guest_wifi_setting", null) as? WifiSettingBean)?.employeeSetting?.let { saveCsrInfo(it) }
        val csr = store.getCsr()
        if (csr.isNullOrEmpty()) {
            applyCertResult.value = 1
            return
        }
        applying = true
        viewModelScope.launch {
            val result = try {
                val body = JSONObject().put("csr", csr).put("force", force).toString()
                val response = withContext(Dispatchers.IO) { api.applyCert(createJsonRequestBody(body)) }
                val bean = response.data
                if (response.code != 0 || bean?.certChain.isNullOrEmpty()) {
                    handleCommonMessage(response)
                    1
                } else {
                    val fields = withContext(Dispatchers.IO) {
                        Wireguard.generateWifiP12Cert4BYOD(store.preferences.getString(store.privateKeyKey, ""), bean!!.certChain)
                    }.split("|")
                    store.preferences.putString(store.pk12Key, fields[0])
                        .putString(store.certIdKey, bean!!.certId)
                        .putString(store.rootCertKey, bean.rootCert)
                        .putString(store.serialNumberKey, fields[1])
                        .putLong(store.notBeforeKey, fields[2].toLong())
                        .putLong(store.notAfterKey, fields[3].toLong())
                        .putString(store.akiKey, fields[6])
                        .putBoolean(store.createSuccessKey, true).apply()
                    0
                }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                handleNetworkError(t)
                1
            } finally {
                applying = false
            }
            applyCertResult.value = result
        }
    }

    /** Whether the kept certificate is still good (WifiCertStatusBean.status 0). */
    fun checkCertStatus() {
        val certId = store.getCertId() ?: return
        launch({ api.getCertStatus(certId) }, certStatus, ignoreError = true)
    }

    companion object {
        private const val TAG = "EmployeeWifiViewModel"

        @JvmStatic
        fun createStore(): CertPreferenceStore = CertPreferenceStore()

        @JvmStatic
        fun createApi(): EmployeeWifiApi = ApiClient.createService(EmployeeWifiApi::class.java)
    }
}
