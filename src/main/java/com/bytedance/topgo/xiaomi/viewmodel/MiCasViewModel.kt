/*
 * Wraps calls to a ticket-based login service and a home API, giving each result its own ClearableLiveData
 * field. Most methods pass a suspend call, a target field and an optional error callback to the
 * inherited launch helper, so callers watch the field rather than receive a return value.
 * getMiUserInfo runs its own coroutine because it chains two requests: the st ticket from
 * generateSt feeds the user-info request.
 */
package com.bytedance.topgo.xiaomi.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.xiaomi.bean.MiCasCallbackBean
import com.bytedance.topgo.xiaomi.bean.MiSTBean
import com.bytedance.topgo.xiaomi.bean.MiTgcBean
import com.bytedance.topgo.xiaomi.bean.MiUserInfoBean
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.HomeApi
import unnamed.ClearableLiveData
import unnamed.MiCasApi
import unnamed.MiCasServiceFactory
import unnamed.ApiClient

class MiCasViewModel(application: Application) : BaseViewModel(application) {

    /**
     * This value is built once, when the ViewModel is created, and is already URL-encoded. It is
     * sent unchanged by refreshTgc and generateSubTgc, while the generateSt calls pass a fixed URL
     * instead.
     */
    private var serviceUrl = URLEncoder.encode(TopGoHost.getOnlineHost() + "/multiple-pages/xiaomi-loading.html")

    /**
     * api and miHomeApi build the same MiCasApi interface from two different factories, and each
     * is created on first access.
     */
    val api by lazy { MiCasServiceFactory.instance.createService(MiCasApi::class.java) }
    val miHomeApi by lazy { ApiClient.instance.createService(MiCasApi::class.java) }
    val homeApi by lazy { ApiClient.instance.createService(HomeApi::class.java) }

    val tgcRefreshResult = ClearableLiveData<MiTgcBean>()
    val tgcGenerateResult = ClearableLiveData<MiTgcBean>()
    var miCasCallBack = ClearableLiveData<MiCasCallbackBean>()

    var otpInfo = ClearableLiveData<LoginResult>()
    var userInfo = ClearableLiveData<UserInfo>()

    val miSTResult = ClearableLiveData<MiSTBean>()

    val miUserInfoBean = ClearableLiveData<MiUserInfoBean>()

    val currentIp = ClearableLiveData<MiUserInfoBean>()

    val scanConfirmResult = ClearableLiveData<CommonStringResultBean>()

    /** Approves the code [qr] of a computer's CAS sign-in page; a refusal is shown as a toast. */
    fun confirmScanLogin(qr: String, errorCallBack: ((Throwable) -> Unit)? = null) {
        launch({
            api.confirmScanLogin(qr)
        }, scanConfirmResult, errorCallBack, showFailMsg = true)
    }

    fun refreshTgc(device: String, tgc: String, nonce: String, errorCallBack: ((Throwable) -> Unit)? = null) {
        launch({
            api.refreshTgc(device, tgc, nonce, serviceUrl)
        }, tgcRefreshResult, errorCallBack)
    }

    fun generateSubTgc(device: String, tgc: String, nonce: String, errorCallBack: ((Throwable) -> Unit)? = null) {
        launch({
            api.generateSubTgc(device, tgc, nonce, serviceUrl)
        }, tgcGenerateResult, errorCallBack)
    }

    /**
     * This sends the same request as the first step of getMiUserInfo, but the whole response goes
     * to miSTResult and no cookie is stored.
     */
    fun generateNewSt(device: String, tgc: String, nonce: String, errorCallBack: ((Throwable) -> Unit)? = null) {
        launch({
            api.generateSt(device, tgc, nonce, "https://www.api.portal.example")
        }, miSTResult, errorCallBack)
    }

    fun getMIUserCurrentIp(errorCallBack: ((Throwable) -> Unit)? = null) {
        launch({
            api.getCurrentIp()
        }, currentIp, errorCallBack)
    }

    // Requests a service ticket, stores its nonce as a cookie, then loads the user info with the ticket.
    fun getMiUserInfo(device: String, tgc: String, nonce: String, errorCallBack: ((Throwable) -> Unit)? = null) {
        // Each network call switches to Dispatchers.IO, and the chain stops if viewModelScope is
        // cancelled.
        viewModelScope.launch {
            kotlin.runCatching {
                val miStResponse = withContext(Dispatchers.IO) {
                    api.generateSt(device, tgc, nonce, "https://www.api.portal.example")
                }
                // The nonce cookie is saved before the user-info request, so it is kept even if
                // that request fails.
                miStResponse.data?.nonce?.let {
                    // expires at the end of the year 9999
                    AppConfig.getInstance().saveCookie("nonce", Cookie.Builder()
                    .domain("".toHttpUrl().host)
                    .name("nonce").value(it).expiresAt(253402300799999L).build(), true)
                }
                // If the response has no st, nothing is posted and errorCallBack is not called.
                miStResponse.data?.st?.let {
                    val miUserInfoBeanResponse = withContext(Dispatchers.IO) {
                        miHomeApi.getUserInfo(it)
                    }
                    // Only the data part is posted, and it may be null.
                    miUserInfoBean.postValue(miUserInfoBeanResponse.data)
                }
            }.onFailure {
                // Exceptions from either request or from the cookie save end up here, and with no
                // callback they are dropped.
                errorCallBack?.invoke(it)
            }
        }
    }

    fun getOtp(errorCallBack: ((Throwable) -> Unit)? = null) {
        launch({
            homeApi.getOtp()
        }, otpInfo, errorCallBack)
    }

    /**
     * The result goes to miCasCallBack, not userInfo.
     */
    fun getUserProfile(st: String, errorCallBack: ((Throwable) -> Unit)? = null) {
        launch({
            homeApi.getUserProfile(st)
        }, miCasCallBack, errorCallBack)
    }

    fun getUserInfo(errorCallBack: ((Throwable) -> Unit)? = null) {
        launch({
            homeApi.getUserInfo()
        }, userInfo, errorCallBack)
    }
}
