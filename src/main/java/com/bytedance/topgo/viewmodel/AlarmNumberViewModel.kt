/*
 * Requests the alarm number list through the base class launch helper and publishes it in
 * mAlarmNumber for observers.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.AlarmNumberListBean
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.HomeService
import unnamed.ClearableLiveData

class AlarmNumberViewModel(application: Application) : BaseViewModel(application) {
    val api: HomeService by lazy {
        ApiClient.instance.createService(
            HomeService::class.java
        )
    }
    val mAlarmNumber: ClearableLiveData<AlarmNumberListBean> =
        ClearableLiveData<AlarmNumberListBean>()

    fun getAlarmNumber(onFinally: ((Any?)->Unit)? = null) {
        // Unlike the other requests here, this one passes showLoading = true, and onFinally is
        // forwarded as the error callback.
        launch(
            {
                api.getAlarmNumber()
            },
            mAlarmNumber,
            showLoading = true,
            error = onFinally
        )
    }
}
