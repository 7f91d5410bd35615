/*
 * Fetches SDK configuration through a lazily created SdkConfigApi and hands the response to launch
 * with sdkConfigInfo, passing along the optional error callback.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.SdkConfigBean
import com.bytedance.topgo.network.BaseResponse
import unnamed.BaseViewModel
import unnamed.ClearableLiveData
import unnamed.ApiClient
import unnamed.SdkConfigApi

class SdkConfigViewModel(
    application: Application,
) : BaseViewModel(application) {
    /**
     * The service is created on first access, normally the first getSdkConfig call, and then
     * reused.
     */
    val api: SdkConfigApi by lazy { ApiClient.createService(SdkConfigApi::class.java) }

    val sdkConfigInfo = ClearableLiveData<SdkConfigBean>()

    fun getSdkConfig(
        error: ((errCode: Throwable) -> Unit)? = null,
    ) {
        launch(
            block = {
                api.fetchSdkConfig()
            },
            liveData = sdkConfigInfo,
            error = error,
        )
    }
}
