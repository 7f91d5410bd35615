/*
 * Builds a LoginAllConfigBean for the login screen by fetching the unit group and the login
 * settings at the same time on IO threads. If a unit must be chosen and a unit code was given, it
 * then submits that code to fetch the unit's details. Request failures are caught and logged
 * instead of thrown, and login-setting failures are also recorded on the bean. Every path through
 * submitSelectedUnit posts the bean to loginAllConfig once and dismisses the loading indicator.
 */
package com.bytedance.topgo.loginv2.viewmodel

import android.text.TextUtils
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.LoginAllConfigBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.UnitDetailBean
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.viewmodel.ThirdPartyLoginViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.SdkUtils

class LoginV2ViewModel : BaseViewModel() {
    /**
     * 获取单位列表
     */
    private suspend fun fetchUnitGroup(): BaseResponse<UnitGroupBean>? {
        // Stays null when the request throws, so callers treat null as a failed fetch instead of
        // handling the exception.
        var response: BaseResponse<UnitGroupBean>? = null
        try {
            response = api.getUnitGroup()
        } catch (e: Throwable) {
            SdkUtils.logError(TAG, "launch request error", e)
        }
        return response
    }

    /**
     * 获取第三方登录信息, 失败时记录到 loginConfig
     */
    private suspend fun fetchThirdPartyLoginInfo(viewModel: ThirdPartyLoginViewModel,
                                                 loginConfig: LoginAllConfigBean): BaseResponse<List<ThirdPartyLoginInfoBean>>? {
        var response: BaseResponse<List<ThirdPartyLoginInfoBean>>? = null
        try {
            response = viewModel.getThirdPartyLoginInfoSuspend()
        } catch (e: Throwable) {
            SdkUtils.logError(TAG, "launch request error", e)
            // Unlike fetchUnitGroup, the failure is also stored on loginConfig so the error
            // travels with the posted config.
            loginConfig.setThirdPartyLoginInfoError(e)
        }
        return response
    }

    /**
     * 获取特定单位的信息
     */
    private suspend fun fetchUnitDetail(param: JSONObject): BaseResponse<UnitDetailBean> {
        // Nothing is caught here, so any exception from getUnitDetail reaches the caller.
        val body: RequestBody = createJsonRequestBody(param.toString())
        return api.getUnitDetail(body)
    }

    /**
     * Declared on CoroutineScope because async needs a receiver scope; both requests start before
     * either is awaited, so they overlap.
     */
    private suspend fun CoroutineScope.submitSelectedUnit(unitCode: String?) {
        val loginConfig = LoginAllConfigBean()

        val unitGroupDeferred = async(Dispatchers.IO) {
            fetchUnitGroup()
        }

        val thirdPartyLoginInfoDeferred = async(Dispatchers.IO) {
            try {
                // The labelled return ends only the async block, making the login settings its
                // result.
                return@async api.getLoginSetting()
            } catch (e: Throwable) {
                SdkUtils.logError(TAG, "launch request error", e)
                loginConfig.setLoginSettingError(e)
                return@async null
            }
        }

        // Both blocks catch their own exceptions, so each await yields a response or null and
        // never throws.
        val unitGroup = unitGroupDeferred.await()
        val thirdPartyLoginInfo = thirdPartyLoginInfoDeferred.await()

        loginConfig.unitSettingInfo = unitGroup?.data
        thirdPartyLoginInfo?.let {
            // Code 0 stores the settings; any other code becomes an ActionError carrying the code,
            // message, action and logoutReason.
            if (it.code == 0) {
                loginConfig.loginSettingInfo = thirdPartyLoginInfo.data
            } else {
                loginConfig.setLoginSettingError(
                    ActionError(
                        it.code, it.message, it.action,
                        it.logoutReason
                    )
                )
            }
        }

        val unitSelectType = loginConfig.unitSettingInfo?.unitSelectType
        // When no unit selection is needed or no code was given, the config is posted as is and
        // the unit-detail request is skipped.
        if (unitSelectType.isNullOrEmpty() ||
            UnitGroupBean.UNIT_SELECT_TYPE_NONE == unitSelectType ||
            TextUtils.isEmpty(unitCode)
        ) {
            loginAllConfig.postValue(loginConfig)
            dismissLoading()
            return
        }

        val params = JSONObject()
        try {
            params.put("unit_select_type", unitSelectType)
            params.put("unit_code", unitCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Stays null if the request throws, so the success block below is skipped and the config
        // is posted without isUnitCodeSubmitSuccess set.
        var unitDetailResponse: BaseResponse<UnitDetailBean>? = null
        try {
            unitDetailResponse = withContext(Dispatchers.IO) {
                val body: RequestBody = createJsonRequestBody(params.toString())
                api.getUnitDetail(body)
            }
        } catch (e: Throwable) {
            SdkUtils.logError(TAG, "submitSelectedUnit error", e)
        }

        unitDetailResponse?.let {
            val unitDetail = it.data

            // The unit counts as submitted only when the code is 0, data is present and
            // unitUnionId is non-null.
            if (it.code == 0 && null != unitDetail && null != unitDetail.unitUnionId) {
                loginConfig.isUnitCodeSubmitSuccess = true

                AppConfig.getInstance()
                // Saves the unit detail as JSON under selected_unit, then sets need_select_unit to
                // false.
                AppConfig.putString("selected_unit", TopGoApplication.getGson().toJson(it.data))
                AppConfig.getInstance()
                AppConfig.of(4, "Global").putBoolean("need_select_unit", false)
            }
        }

        // Posted whether or not the unit submission succeeded, so observers always receive the
        // config.
        loginAllConfig.postValue(loginConfig)
        dismissLoading()
    }
}
