/*
 * Sends a knock detect request to the online domain and port. When the reply is enabled, it sends
 * an auth knock with a code, using the reply's algorithm and secret. Both network calls run on the
 * IO dispatcher inside viewModelScope. Results go to two ClearableLiveData fields that observers read
 * through the getters.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.protobuf.KnockBean
import com.bytedance.topgo.network.TopGoHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseViewModel
import unnamed.SpaManager
import unnamed.ClearableLiveData

class SpaViewModel(application: Application) : BaseViewModel(application) {
    private val mCurrentKnockDetectResp = ClearableLiveData<KnockBean.response>()
    private val authKnockResp = ClearableLiveData<KnockBean.response?>()

    fun getAuthKnockResp() = authKnockResp

    fun getMCurrentKnockDetectResp() = mCurrentKnockDetectResp

    /**
     * Auth is attempted only when detect returns code 0 with enabled data. In every other case
     * authKnockResp receives null, so observers always get an answer.
     */
    fun tryAuthSpa(authCode: String) {
        viewModelScope.launch {
            val onlineDomain = TopGoHost.getOnlineDomain()
            val onlinePort = TopGoHost.getOnlinePort()
            val spaDetectResp = withContext(Dispatchers.IO) {
                SpaManager.queryKnockInfo(onlinePort, onlineDomain!!)
            }
            val data = spaDetectResp?.data
            if (spaDetectResp != null && spaDetectResp.code == 0 && data != null && data.enable) {
                val spaResp = withContext(Dispatchers.IO) {
                    SpaManager.sendKnock(
                        onlinePort,
                        onlineDomain!!,
                        authCode,
                        spaDetectResp.data.algInfo.alg,
                        spaDetectResp.data.algInfo.secret
                    )
                }
                authKnockResp.postValue(spaResp)
            } else {
                // A detect reply with code 10110710 is forwarded to the detect LiveData even
                // though auth is skipped.
                if (spaDetectResp != null && spaDetectResp.code == 10110710) {
                    mCurrentKnockDetectResp.postValue(spaDetectResp)
                }
                authKnockResp.postValue(null)
            }
        }
    }

    /**
     * Posts only for code 0 or 10110710 with enabled data; any other outcome, including a null
     * reply, posts nothing.
     */
    fun tryDetectSpa() {
        viewModelScope.launch {
            val onlineDomain = TopGoHost.getOnlineDomain()
            val onlinePort = TopGoHost.getOnlinePort()
            val spaDetectResp = withContext(Dispatchers.IO) {
                SpaManager.queryKnockInfo(onlinePort, onlineDomain!!)
            }
            val data = spaDetectResp?.data
            if (spaDetectResp != null && (spaDetectResp.code == 0 || spaDetectResp.code == 10110710) && data != null && data.enable) {
                mCurrentKnockDetectResp.postValue(spaDetectResp)
            }
        }
    }
}
