/*
 * Builds guest Wi-Fi requests and hands each API call to the base class's launch helper, which
 * writes the response into one of the ClearableLiveData fields held here. The API service is created
 * lazily on first use and shared by all three calls. The calls are independent, so their order
 * does not matter.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import android.text.TextUtils
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.GuestWifiRecordListBean
import com.bytedance.topgo.bean.WifiSettingBean
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.GuestWifiApi
import unnamed.ClearableLiveData

class GuestWifiApplyViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created on first access rather than in the constructor, then reused by every request from
     * this instance.
     */
    private val api: GuestWifiApi by lazy {
        ApiClient.createService(GuestWifiApi::class.java)
    }

    var wifiSetting = ClearableLiveData<WifiSettingBean>()
    var mApplyResult = ClearableLiveData<GuestWifiRecordBean>()
    var mRecords = ClearableLiveData<GuestWifiRecordListBean>()

    var resetResult = ClearableLiveData<Any>()

    fun applyGuestWifi(
        mobile: String?,
        endAt: Long?,
        reason: Int?,
        type: Int
    ) {
        // Only the optional values that were supplied become JSON keys: mobile "" and reason null
        // with endAt 5 and type 1 give {"time":5,"type":1}.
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

        param.put("type", type)

        launch({
            api.applyGuestWifi(createJsonRequestBody(param.toString()))
        }, mApplyResult, showFailMsg = true)
    }

    fun getRcords(limit: Int, offset: Int){
        launch({
            api.getRecords(limit, offset)
        }, mRecords)
    }

    /**
     * The optional action is passed straight to launch along with wifiSetting.
     */
    fun getGuestSetting(action: ((Any?) -> Unit)? = null) {
        launch({
            api.getGuestSetting()
        }, wifiSetting, action)
    }

    companion object {
        /** The guest Wi-Fi API the view model's lazy api makes (ServiceFactory). */
        @JvmStatic
        fun createApi(): GuestWifiApi = ApiClient.createService(GuestWifiApi::class.java)
    }
}
