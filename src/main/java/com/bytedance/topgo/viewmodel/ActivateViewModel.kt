/*
 * Runs the activation steps for a view model. The corp-info lookup runs in a coroutine, with the
 * API call on the IO dispatcher, and reports success through activateHostSuccess or errors through
 * handleNetworkError. Code matching and the user-privacy request go through RxUtils, whose
 * callbacks receive this view model to publish their results. Loading state is shown before each
 * request and cleared afterwards.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.network.RxUtils
import com.bytedance.topgo.network.error.ActionError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import unnamed.BaseViewModel
import unnamed.ConfigLoadCallback
import unnamed.ClearableLiveData
import com.bytedance.topgo.source.ConfigRepository
import unnamed.ApiClient
import unnamed.SourceHolder
import unnamed.SdkUtils
import unnamed.TopGoApi
import unnamed.UserPrivacyCallback
import kotlinx.coroutines.Dispatchers

class ActivateViewModel(application: Application) : BaseViewModel(application) {
    private val TAG = "ActivateViewModel"

    /**
     * Built on first access through ServiceFactory, then reused for the life of this view model.
     */
    val api: TopGoApi by lazy {
        this.createApi()
    }

    var mRespository: ConfigRepository = SourceHolder.defaultSource

    var pingResult: ClearableLiveData<Any> = ClearableLiveData()

    var userPrivacy: ClearableLiveData<Any> = ClearableLiveData()

    var activateHostSuccess: ClearableLiveData<Boolean> = ClearableLiveData()

    /** What the server at the entered address answered (name, SPA, backup domain, certificate). */
    var corpInfo: ActivateInfoBean? = null

    var oemCode: String = ""
    //region network

    private fun createApi(): TopGoApi {
        return ApiClient.createService(TopGoApi::class.java)
    }

    fun getCorpInfo(url: String) {
        showLoading()
        viewModelScope.launch {
            try {
                // Only the network call leaves the scope's dispatcher, so the LiveData updates
                // below run back on viewModelScope's dispatcher.
                val corp =
                    withContext(Dispatchers.IO) { api.fetchCorpInfo(url) }
                SdkUtils.logInfo(TAG, corp.toString())
                // 0 and 101 are both treated as a successful activation
                if (corp.code != 0 && corp.code != 101) {
                    handleNetworkError(
                        ActionError(
                            corp.code,
                            corp.message,
                            corp.action
                        ),
                        null,
                        true
                    )
                } else {
                    corpInfo = corp.data
                    activateHostSuccess.setValue(true)
                }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                SdkUtils.logError(TAG, "launch request error", t)
                handleNetworkError(t, null, true)
            } finally {
                // Runs after success, a handled error code or a thrown exception alike, so the
                // loading indicator is always dismissed.
                dismissLoading()
            }
        }
    }
    //endregion

    //region activate

    fun match(code: String, loading: Boolean, bindDevice: Boolean) {
        val json = JSONObject()
        try {
            json.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The caller decides whether loading shows, and bindDevice is passed through to
        // ConfigLoadCallback.
        isShowLoading.setValue(loading)
        val body: RequestBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            json.toString()
        )
        // Returns at once, and the response is handled later by the callback.
        RxUtils.processRxObservable(
            mRespository.service.matchCode(body), ConfigLoadCallback(this, bindDevice)
        )
    }

    fun getUserPrivacy_2() {
        val r = if (TextUtils.isEmpty(oemCode)) "" else oemCode
        SdkUtils.logInfo(TAG, "getUserPrivacy custom = " + r)
        // The callback receives this view model and the value 1.
        RxUtils.processRxObservable(
            mRespository.service
                .userPrivacy(r), UserPrivacyCallback(this, 1)
        )
    }
    //endregion
}
