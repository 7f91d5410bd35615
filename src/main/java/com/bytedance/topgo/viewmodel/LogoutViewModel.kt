/*
 * Sends logout requests and publishes each reply to logoutResult, the one observable both paths
 * share. logout goes through SourceHolder's default service with an Rx helper, while miLogout uses
 * this class's lazily built ApiService through the inherited launchT.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.TokenBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.BaseDataSource
import com.bytedance.topgo.network.RxUtils
import unnamed.ApiService
import unnamed.BaseViewModel
import unnamed.ClearableLiveData
import unnamed.ApiClient
import unnamed.SourceHolder

class LogoutViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created on first access rather than when the view model is constructed.
     */
    val api: ApiService by lazy {
        ApiClient.createService(ApiService::class.java)
    }

    var logoutResult = ClearableLiveData<BaseResponse<*>?>()


    fun logout(force: Boolean) {
        RxUtils.processRxObservableWithResponse(SourceHolder.defaultSource.service.logout(force), object : BaseDataSource.LoadCallback<BaseResponse<Any>> {
            override fun loadSuccess(it: BaseResponse<Any>?) = logoutResult.postValue(it)
            override fun loadFail(e: Throwable) = logoutResult.postValue(null)
        })
    }


    fun miLogout(
        tgc2: String,
        dt2: String,
        nonce: String,
        callBack: (() -> Unit)? = null,
    ) {
        launchT(
            { api.miLogout(tgc2, dt2, nonce) },
            logoutResult,
            callBack
        )
    }
}
