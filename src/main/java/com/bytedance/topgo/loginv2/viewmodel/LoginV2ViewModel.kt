/*
 * Builds a LoginAllConfigBean for the login screen by fetching the unit group and the login
 * settings at the same time on IO threads. If a unit must be chosen and a unit code was given, it
 * then submits that code to fetch the unit's details. Request failures are caught and logged
 * instead of thrown, and login-setting failures are also recorded on the bean. Every path through
 * submitSelectedUnit posts the bean to loginAllConfig once and dismisses the loading indicator.
 */
package com.bytedance.topgo.loginv2.viewmodel

import com.bytedance.topgo.bean.CountryInfoListBean
import android.app.Application
import android.text.TextUtils
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.LoginAllConfigBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.UnitDetailBean
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.viewmodel.ThirdPartyLoginViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.UserInfo
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.HashUtils
import unnamed.HexUtils
import unnamed.ClearableLiveData
import unnamed.BaseViewModel
import unnamed.SdkUtils

class LoginV2ViewModel(application: Application) : BaseViewModel(application) {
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

        val thirdPartyDeferred = async(Dispatchers.IO) {
            mThirdPartyViewModel?.let { fetchThirdPartyLoginInfo(it, loginConfig) }
        }

        // Both blocks catch their own exceptions, so each await yields a response or null and
        // never throws.
        val unitGroup = unitGroupDeferred.await()
        val thirdPartyLoginInfo = thirdPartyLoginInfoDeferred.await()
        thirdPartyDeferred.await()?.let {
            if (it.code == 0) loginConfig.thirdPartyLoginInfo = it.data
            else loginConfig.setThirdPartyLoginInfoError(ActionError(it.code, it.message, it.action, it.logoutReason))
        }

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

    // ---- the sign-in steps (the screens of the second sign-in version share this model) ----

    val TAG = "LoginV2ViewModel"

    val api: LoginV2Api by lazy { ApiClient.createService(LoginV2Api::class.java) }

    /** The settings, units and sign-in methods the sign-in screen opens with (LoginConfigReference). */
    val loginAllConfig = ClearableLiveData<LoginAllConfigBean>()
    val mLoginSettingData = ClearableLiveData<LoginSettingBean?>()
    val unitList = ClearableLiveData<UnitGroupBean?>()
    val unitSubmitResult = ClearableLiveData<Boolean>()

    /** The step that follows a sign-in step; the screens hand it to handleLoginResult. */
    val loginResult = ClearableLiveData<LoginV2Result>()
    /** A code was sent ("success"). */
    val sendCodeResult = ClearableLiveData<CommonStringResultBean?>()
    val userInfo = ClearableLiveData<UserInfo>()

    /** The account being signed in (sent with the second factor). */
    var mCurrentAccount: String? = null
    var mThirdPartyViewModel: ThirdPartyLoginViewModel? = null

    /** Fetches the settings, units and sign-in methods; [unitCode] is a unit code given with the link. */
    fun loadLoginConfig(thirdPartyViewModel: ThirdPartyLoginViewModel, unitCode: String?) {
        mThirdPartyViewModel = thirdPartyViewModel
        showLoading()
        viewModelScope.launch { submitSelectedUnit(unitCode) }
    }

    fun getUnitList(callback: (UnitGroupBean?) -> Unit) {
        viewModelScope.launch {
            val group = withContext(Dispatchers.IO) { fetchUnitGroup() }
            callback(if (group?.code == 0) group.data else null)
        }
    }

    /** Submits the unit chosen ([type] "select", the unit's id) or typed ([type] "code", the code). */
    fun submitUnit(type: String, value: String) {
        val params = JSONObject()
        params.put("unit_select_type", type)
        params.put(if (type == UnitGroupBean.UNIT_SELECT_TYPE_CODE) "unit_code" else "unit_union_id", value)
        showLoading()
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { fetchUnitDetail(params) }
                val unit = response.data
                if (response.code == 0 && unit?.unitUnionId != null) {
                    AppConfig.putString("selected_unit", TopGoApplication.getGson().toJson(unit))
                    AppConfig.putBoolean("need_select_unit", false)
                    unitSubmitResult.value = true
                } else {
                    handleNetworkError(ActionError(response.code, response.message, response.action, response.logoutReason))
                    unitSubmitResult.value = false
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                handleNetworkError(e)
                unitSubmitResult.value = false
            } finally {
                dismissLoading()
            }
        }
    }

    /** Password sign-in; LDAP sends the password as typed, the others its SHA-256 (hex). */
    fun login(account: String, password: String, platform: String, accountType: String?, error: ((Throwable) -> Any?)?) {
        mCurrentAccount = account
        val params = JSONObject()
        params.put("user_name", account)
        params.put("platform", platform)
        if (accountType != null) params.put("account_type", accountType)
        params.put("password", if ("ldap" == platform) password else passwordDigest(password))
        step({ api.login(it) }, params, error)
    }

    fun sendCode(scene: String, type: String, codeType: String, target: String) {
        val params = JSONObject().put("scene", scene).put("type", type).put("code_type", codeType).put("target", target)
        if (scene != "forget_password") mCurrentAccount = target
        sendCodeRequest({ api.sendCode(it) }, params, codeType)
    }

    fun verifyCode(scene: String, type: String, codeType: String, target: String, code: String, callback: ((Throwable) -> Any?)?) {
        mCurrentAccount = target
        val params = JSONObject().put("scene", scene).put("type", type).put("code_type", codeType)
            .put("target", target).put("code", code)
        step({ api.verifyCode(it) }, params, callback)
    }

    fun sendMfaCode(scene: String, type: String, account: String) {
        val params = JSONObject().put("scene", scene).put("type", type).put("account", account)
        sendCodeRequest({ api.sendMfaCode(it) }, params, type)
    }

    fun verifyMfaCode(scene: String, type: String, account: String, code: String?, password: String? = null, callback: ((Throwable) -> Any?)?) {
        val params = JSONObject().put("scene", scene).put("type", type).put("account", account)
        if (code != null) params.put("code", code)
        if (password != null) params.put("password", passwordDigest(password))
        step({ api.verifyMfaCode(it) }, params, callback)
    }

    fun radiusChallenge(account: String, code: String, callback: ((Throwable) -> Any?)?) {
        step({ api.radiusChallenge(it) }, JSONObject().put("account", account).put("code", code), callback)
    }

    fun resetPassword(scene: String, password: String) {
        val params = JSONObject().put("scene", scene).put("password", passwordDigest(password))
        step({ api.resetPassword(it) }, params, null)
    }

    fun skip(action: String) {
        step({ api.skip(it) }, JSONObject().put("action", action), null)
    }

    fun getUserInfo() {
        launch({ api.getUserInfo() }, userInfo, showLoading = true, showFailMsg = true)
    }

    private fun passwordDigest(password: String): String =
        HashUtils.digest(password)?.let { HexUtils.toHex(it).lowercase() } ?: ""

    /** Runs a sign-in step; its answer goes to loginResult, a failure is shown and handed to [error]. */
    private fun step(request: suspend (RequestBody) -> BaseResponse<LoginV2Result>, params: JSONObject, error: ((Throwable) -> Any?)?) {
        launch({ request(createJsonRequestBody(params.toString())) }, loginResult, { error?.invoke(it) }, showFailMsg = true)
    }

    private fun sendCodeRequest(request: suspend (RequestBody) -> BaseResponse<CommonStringResultBean>, params: JSONObject, channel: String) {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { request(createJsonRequestBody(params.toString())) }
                if (response.code == 0) {
                    if ("mobile" == channel) TopGoApplication.lastMobileCodeSentAt = System.currentTimeMillis()
                    if ("email" == channel) TopGoApplication.lastEmailCodeSentAt = System.currentTimeMillis()
                    sendCodeResult.value = response.data
                } else {
                    handleNetworkError(ActionError(response.code, response.message, response.action, response.logoutReason))
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                handleNetworkError(e)
            }
        }
    }

    /** The country-code list (LoginV2CountryCodeActivity); null when it could not be had. */
    val countryList = ClearableLiveData<CountryInfoListBean?>()

    fun getCountryList() {
        launch({ api.getCountryList() }, countryList, { countryList.value = null }, showLoading = true)
    }
}
