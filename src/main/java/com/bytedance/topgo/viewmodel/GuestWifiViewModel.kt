/*
 * Holds guest Wi-Fi state for a screen and fetches each piece through the lazily created API
 * service, publishing results into separate ClearableLiveData fields via the base class's launch helpers.
 * verifyToken stores the token and fills tokenVerifyResult. authToken then reads that result's
 * accountId when no selected account supplies the data, so without an earlier verified result the
 * fallback account_id is null. Settings, records and application calls mirror the apply view
 * model, and applyGuestWifi can also send an explicit_time flag.
 */
package com.bytedance.topgo.viewmodel

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.text.TextUtils
import com.bytedance.topgo.bean.CertAppliedBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.GuestWifiRecordListBean
import com.bytedance.topgo.bean.WifiScanResultBean
import com.bytedance.topgo.bean.WifiSettingBean
import org.json.JSONObject
import unnamed.AccountTracker
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.GuestWifiApi
import unnamed.ClearableLiveData
import unnamed.RequestParams
import unnamed.SdkUtils

class GuestWifiViewModel : BaseViewModel {

    private val logTag = "GuestWifiViewModel"
    private val api: GuestWifiApi by lazy {
        ApiClient.createService(GuestWifiApi::class.java)
    }
    var token: String? = null
    var tokenVerifyResult = ClearableLiveData<WifiScanResultBean>()
    var wifiSetting = ClearableLiveData<WifiSettingBean>()
    var authResponse = ClearableLiveData<Any>()
    var hasAppliedCert=ClearableLiveData<CertAppliedBean>()

    var mApplyResult = ClearableLiveData<GuestWifiRecordBean>()
    var mRecords = ClearableLiveData<GuestWifiRecordListBean>()

    var isGuestCardShowAll=false

    var selectedGuestAccount:WifiScanResultBean.WifiAccount?=null

    constructor(application: Application) : super(application)

    fun canSelectCountryCode(): Boolean {
        // A missing setting defaults to -1, so the result is false until a server version has been
        // stored; 31019 gives false and 31020 gives true.
        val version = AppConfig.getInstance().getObject("server_version", -1) as Int
        SdkUtils.bracketTag(logTag)
        // Minimum server version (3.10.20) that supports choosing a country code
        return version >= 31020
    }

    /**
     * A call with no arguments resolves to the overload below, because Kotlin prefers the overload
     * that needs no default values.
     */
    fun getGuestSetting(action: ((Any?) -> Unit)? = null) {
        launch({
            api.getGuestSetting()
        }, wifiSetting, action)
    }

    fun getGuestSetting() {
        launch({
            api.getGuestSetting()
        }, wifiSetting)
    }

    fun getRcords(limit: Int, offset: Int){
        launch({
            api.getRecords(limit, offset)
        }, mRecords)
    }

    fun verifyToken(token: String?) {
        // A null token is ignored: the stored token is kept and no request is sent.
        if (token != null) {
            this.token = token
            launch({
                api.verifyToken(token)
            }, tokenVerifyResult, ignoreError = true)
        }

    }

    fun authToken(authToken: String?, selectedWifiAccount: WifiScanResultBean.WifiAccount? = null) {
        val tag = logTag
        val wifiTracker = AccountTracker()
        wifiTracker.track(selectedWifiAccount)
        SdkUtils.bracketTag(tag)
        // Nothing is sent when authToken is null.
        authToken?.let {
            val authTokenRequest = RequestParams()
            authTokenRequest.putString("token", authToken)
            // With a selected account, its id and mobile are sent, plus reason converted to Int
            // when present. Without a reason, account_id is replaced by the verified token's
            // accountId. Without a selected account, only the token and that accountId are sent.
            selectedWifiAccount?.let {
                authTokenRequest.putInt("account_id", selectedWifiAccount.id)
                authTokenRequest.putString("mobile", selectedWifiAccount.mobile)
                selectedWifiAccount.reason?.let {
                    authTokenRequest.putInt("reason", it.toInt())
                } ?: run{
                    authTokenRequest.putInt("account_id", tokenVerifyResult.value?.accountId)

                }
            } ?: run {
                authTokenRequest.putInt("account_id", tokenVerifyResult.value?.accountId)
            }

            // The response goes to authResponse through launchT rather than launch.
            launchT({
                api.authToken(createJsonRequestBody(authTokenRequest.toString()))
            }, authResponse)
        }
    }

    fun getHasAppliedCert(){
        launch({
            api.hasAppliedCert()
        }, hasAppliedCert)
    }
    fun applyGuestWifi(
        mobile: String?,
        endAt: Long?,
        reason: Int?,
        type: Int,
        explicitTime: Boolean? = null
    ) {
        // Keys are added only for supplied values, as in the apply view model. A null explicitTime
        // leaves out explicit_time, so callers that omit it send the same body as that view model.
        val param = JSONObject()
        if (!TextUtils.isEmpty(mobile)) {
            param.put("mobile", mobile)
        }
        if (reason != null) {
            param.put("reason", reason)
        }

        if (endAt != null) {
            param.put("time", endAt)
        }
        if (explicitTime != null) {
            param.put("explicit_time", explicitTime)
        }
        param.put("type", type)

        launch({
            api.applyGuestWifi(createJsonRequestBody(param.toString()))
        }, mApplyResult, showFailMsg = true)
    }

    /** Authorise a visitor: scan the code their device shows (the scanner hands the token on). */
    fun authGuestWifi(activity: Activity) {
        try {
            activity.startActivity(Intent().setClassName(activity, "com.bytedance.topgo.activity.ScannerNativeActivity"))
        } catch (e: ActivityNotFoundException) {
            SdkUtils.logError(logTag, "no scanner", e)
        }
    }

    /** Create (or, when the user has one, fetch) the user's own guest account to share. */
    fun authGuestWifiCreate(activity: Activity) {
        isShowLoading.value = true
        applyGuestWifi(null, null, null, 2)
    }

    fun hideProgressDialog() {
        isShowLoading.value = false
    }

    fun showErrorDialog(title: String?, msg: String?) {
        isShowLoading.value = false
        if (!msg.isNullOrEmpty()) alertMsg.value = msg
    }

    companion object {
        /** The guest Wi-Fi API the view model's lazy api makes (ServiceFactory). */
        @JvmStatic
        fun createApi(): GuestWifiApi = ApiClient.createService(GuestWifiApi::class.java)
    }
}
