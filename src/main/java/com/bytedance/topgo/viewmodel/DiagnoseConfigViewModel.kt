/*
 * Fetches the network diagnose configuration through ApiService and publishes it on
 * diagnoseConfgData. The request, the live data, the optional callback, a fixed cache key and the
 * reflective response type are all handed to launchWithCache.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.DiagnoseConfigBean
import com.bytedance.topgo.network.BaseResponse
import com.google.gson.reflect.TypeToken
import unnamed.ApiService
import unnamed.BaseViewModel
import unnamed.ApiClient
import unnamed.ClearableLiveData

class DiagnoseConfigViewModel(application: Application) : BaseViewModel(application) {

    val diagnoseConfgData = ClearableLiveData<DiagnoseConfigBean>()

    val api: ApiService by lazy { ApiClient.createService(ApiService::class.java) }

    fun getDiagnoseConfig(callback: (() -> Unit)? = null) {
        // The anonymous TypeToken subclass keeps the generic arguments of
        // BaseResponse<DiagnoseConfigBean>, which a plain class literal would erase.
        val type = object : TypeToken<BaseResponse<DiagnoseConfigBean>>() {}.type
        launchWithCache(
            { api.getDiagnoseConfig() },
            diagnoseConfgData,
            callback,
            cacheKey = "/api/v1/it/net_diagnose/detail",
            cacheType = type
        )

    }
}
