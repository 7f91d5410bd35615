/*
 * Loads agreement data into observable holders and sends signed agreement keys to the server.
 * getAgreement and getSignAgreementList pass a service call and a target holder to the base class
 * launch helper. signAgreement first packs its keys into a JSON body shaped as {"keys":[...]} and
 * then does the same with signAgreementResult. signWithCallback works apart from the holders: it
 * reads a cached agreement, signs that agreement's agreed keys on its own coroutine and answers
 * through the callback.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.CommonStringResultBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.AppService
import unnamed.BaseViewModel
import unnamed.ValueCallback
import unnamed.HomeService
import unnamed.ClearableLiveData
import unnamed.AppConfig
import unnamed.SdkUtils

class AgreementViewmodel(application: Application) : BaseViewModel(application) {
    val TAG = "AgreementViewmodel"
    /**
     * Both service proxies are built on first use, not when the view model is constructed.
     */
    val api: AppService by lazy { ApiClient.instance.createService(AppService::class.java) }
    val homeApi: HomeService by lazy { ApiClient.instance.createService(HomeService::class.java) }
    val agreementInfo: ClearableLiveData<AgreementBean> = ClearableLiveData()
    val signAgreementInfo: ClearableLiveData<AgreementBean> = ClearableLiveData()
    val signAgreementResult: ClearableLiveData<CommonStringResultBean> = ClearableLiveData()

    var mCurrentAgreementBean: AgreementBean? = null

    /**
     * isVolc is passed straight to the service call, and the result goes to agreementInfo.
     */
    fun getAgreement(isVolc: Boolean = false, onFinally: ((Any?)->Unit)? = null) {
        launch({
            api.getAgreement(isVolc)
        }, agreementInfo, error = onFinally)
    }

    fun getSignAgreementList(onFinally: ((Any?)->Unit)? = null) {
        launch({
            api.getSignAgreementList()
        }, signAgreementInfo, error = onFinally)
    }

    fun signAgreement(keys: IntArray, refresh: Boolean) {
        // 动态构造 keys 数组并生成 JSON 请求体
        val json = JSONObject().apply {
            // For keys [3, 7] the body is {"keys":[3,7]}; an empty array still sends an empty
            // list.
            val arr = JSONArray()
            for (k in keys) {
                arr.put(k)
            }
            put("keys", arr)
        }
        val requestBody = createJsonRequestBody(json.toString())
        // refresh is forwarded as showLoading, and the server reply is published in
        // signAgreementResult.
        launch({
            homeApi.signAgreement(requestBody)
        }, signAgreementResult, showLoading = refresh)
    }

    fun signWithCallback(callback: ValueCallback<Boolean>) {
        // Only an AgreementBean stored under "agreement_info" leads to signing; a missing entry or
        // any other type reports false at once.
        val agreementBean = AppConfig.getInstance().getObject("agreement_info", null)
        if (agreementBean is AgreementBean) {
            // 签署缓存中已同意的协议，结束后在主线程回调
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val keys = agreementBean.allAgreedProtocolKeys
                    val json = JSONObject().apply {
                        val arr = JSONArray()
                        // A null key collection still sends the request, with an empty keys array.
                        keys?.forEach { arr.put(it) }
                        put("keys", arr)
                    }
                    val requestBody = createJsonRequestBody(json.toString())
                    val result = withContext(Dispatchers.IO) {
                        homeApi.signAgreement(requestBody)
                    }
                    SdkUtils.logInfo(TAG, "signAgreement result $result")
                } catch (e: CancellationException) {
                    SdkUtils.logInfo(TAG, "sign agreement coroutine cancelled")
                } catch (e: Throwable) {
                    SdkUtils.logError(TAG, "sign agreement error", e)
                } finally {
                    SdkUtils.logInfo(TAG, "sign agreement finally")
                    // The callback gets true after the request whether it succeeded or threw;
                    // false only means no agreement was cached.
                    withContext(NonCancellable + Dispatchers.Main) { callback.onResult(true) }
                }
            }
        } else {
            callback.onResult(false)
        }
    }
}
