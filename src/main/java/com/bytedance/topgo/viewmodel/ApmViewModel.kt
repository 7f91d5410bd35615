/*
 * Fetches the APM configuration through the shared launch helper and exposes the result in
 * apmConfigInfo for observers.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.ApmConfigBean
import unnamed.ApiClient
import unnamed.AppService
import unnamed.BaseViewModel
import unnamed.ClearableLiveData

class ApmViewModel(application: Application) : BaseViewModel(application) {
    val api: AppService by lazy { ApiClient.instance.createService(AppService::class.java) }
    val apmConfigInfo: ClearableLiveData<ApmConfigBean> =
        ClearableLiveData<ApmConfigBean>()

    /**
     * onFinally is optional and goes to launch as the error callback, with no other flags set.
     */
    fun getApmConfig(onFinally: ((Any?)->Unit)? = null) {
        launch(
            {
                api.getApmConfig()
            },
            apmConfigInfo,
            error = onFinally
        )
    }
}
