/*
 * Runs third-party and passkey sign-in. It builds PKCE code challenges, asks the server for
 * third-party login options, and exchanges returned codes or tokens for login results, which it
 * publishes through the ClearableLiveData fields. generateCodeChallenge stores the matching verifier in
 * currentCodeVerifier. checkThirdTokenV2 and authByPasskey later send that verifier, so a
 * challenge must be generated before those exchanges and not regenerated between them. The two V2
 * refresh methods derive their verifier locally instead. Every request goes through the lazily
 * built api service.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.network.error.ActionError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.ApiService
import unnamed.BaseViewModel
import unnamed.ClearableLiveData
import unnamed.getLanguageCode
import unnamed.sha256
import unnamed.urlEncode
import unnamed.AppConfig
import unnamed.SdkUtils
import wireguard.Wireguard

class ThirdPartyLoginViewModel(application: Application) : BaseViewModel(application) {
    val TAG = "ThirdPartyLoginViewModel"
    val thirdLoginInfo = ClearableLiveData<List<ThirdPartyLoginInfoBean>>()
    val larkTokenInfo2 = ClearableLiveData<ThirdPartyLoginInfoGroupBean>()
    val authResult = ClearableLiveData<BaseResponse<LoginResult>>()
    val authResultV2 = ClearableLiveData<BaseResponse<LoginV2Result>>()

    val customTokenInfo = ClearableLiveData<List<ThirdPartyLoginInfoBean>>()

    val customTokenInfoV2 = ClearableLiveData<ThirdPartyLoginInfoGroupBean>()

    val authResultByPasskey = ClearableLiveData<BaseResponse<LoginV2Result>>()

    /**
     * Holds the verifier for the last challenge from generateCodeChallenge and is overwritten on
     * every call, so only the most recent challenge can be completed. It starts empty, so
     * authByPasskey sends an empty verifier if no challenge was generated first.
     */
    var currentCodeVerifier = ""

    var currentPasskeyUid: String? = ""

    val api: ApiService by lazy {
        ApiClient.instance.createService(ApiService::class.java)
    }

    fun checkThirdTokenV2(
        aliasKey: String,
        code: String,
        state: String,
        callBack: (() -> Unit)? = null
    ) {
        val prefs = AppConfig.kv
        val storedCodeVerifier = prefs.getString("login_code_verifier", "")
        SdkUtils.bracketTag(TAG)
        val param = JSONObject()
        param.put("alias_key", aliasKey)
        param.put("code", code)
        param.put("state", state)
        // A verifier persisted under login_code_verifier takes priority. Only when that value is
        // null or empty does the in-memory verifier go out. Example: with nothing stored and a
        // challenge generated earlier in this ViewModel, that challenge's verifier is sent.
        param.put("code_verifier", if (TextUtils.isEmpty(storedCodeVerifier)) currentCodeVerifier else storedCodeVerifier)
        launchT({
            val body = createJsonRequestBody(param.toString())
            api.checkThirdTokenV2(body)
        }, authResultV2, callBack)
    }

    // PKCE: a fresh code verifier is stored and its url-encoded hash returned
    fun generateCodeChallenge(): String {
        // A fresh WireGuard private key string serves as the random verifier. It is recorded
        // before hashing so that later exchanges can send it.
        val codeVerifier = Wireguard.generatePrivateKey().also { currentCodeVerifier = it }
        val codeChallenge = sha256(codeVerifier)!!
        return urlEncode(codeChallenge)
    }

    fun generatePasskeyUrl(scene: String, uid: String? = null): Uri {
        // Requires a configured online host, because the !! makes a null host throw here.
        val baseHost = TopGoHost.getOnlineHost()!!
        val uriBuilder = Uri.parse(baseHost).buildUpon()
            .path("/multiple-pages/passkey-window.html")
        // Generating the challenge here replaces currentCodeVerifier, which authByPasskey later
        // sends along with the returned auth code.
        val codeChallenge = generateCodeChallenge()
        // Any scene other than "login", for example "mfa", redirects to the MFA callback.
        val redirectUri = if (scene == "login") {
            "corplink://passkey/callback"
        } else {
            "corplink://passkey/mfa/callback"
        }
        uriBuilder.appendQueryParameter("code_challenge", codeChallenge)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("scene", scene)
            .appendQueryParameter("state", "passkey")
            .appendQueryParameter("lang", getLanguageCode(TopGoApplication.instance))
        // Only a null uid is skipped; an empty string is still appended as an empty uid parameter.
        if (uid != null) {
            uriBuilder.appendQueryParameter("uid", uid)
        }
        val uri = uriBuilder.build()
        SdkUtils.logInfo(TAG, "generatePasskeyUrl url = $uri")
        return uri
    }

    suspend fun getThirdPartyLoginInfoSuspend(): BaseResponse<List<ThirdPartyLoginInfoBean>> {
        // Each call replaces the stored verifier, so only the challenge from the latest request
        // can be completed.
        val codeChallenge = generateCodeChallenge()
        return api.getThirdPartyLoginInfo(codeChallenge)
    }

    fun getThirdPartyLoginInfo(callBack: ((Throwable) -> Unit)? = null) {
        val codeChallenge = generateCodeChallenge()
        launch(
            { api.getThirdPartyLoginInfo(codeChallenge) },
            thirdLoginInfo,
            callBack
        )
    }


    fun refreshThirdPartyLoginInfo(errorCallBack: ((Throwable) -> Unit)? = null) {
        // The verifier and challenge are derived locally rather than through
        // generateCodeChallenge.
        val codeVerifier = Wireguard.generatePrivateKey()
        val codeChallenge = urlEncode(sha256(codeVerifier)!!)
        viewModelScope.launch {
            try {
                // The request runs on the IO dispatcher. The result is then handled back in
                // viewModelScope's context, where setValue is called.
                val info = withContext(Dispatchers.IO) {
                    api.getThirdPartyLoginInfo(codeChallenge)
                }
                // A code of 0 means success. Any other code is wrapped in an ActionError and
                // reported the same way as a thrown exception, and the LiveData is not updated.
                if (info.code == 0) {
                    val group = ThirdPartyLoginInfoGroupBean().apply {
                        // Inside apply, this name resolves to the group's own property if it
                        // declares one; otherwise it resolves to this ViewModel's field.
                        currentCodeVerifier = codeVerifier
                        authInfo = info.data
                    }
                    larkTokenInfo2.setValue(group)
                } else {
                    val error = ActionError(info.code, info.message, info.action, info.logoutReason)
                    handleNetworkError(error, null, true)
                    errorCallBack?.invoke(error)
                }
            } catch (t: Throwable) {
                // Catches any Throwable raised by the request or its handling, so the error
                // callback runs on every failure path.
                if (t is CancellationException) throw t
                handleNetworkError(t, null, true)
                errorCallBack?.invoke(t)
                SdkUtils.logError(TAG, "refreshThirdPartyLoginInfo error", t)
            }
        }
    }

    fun loginByCode(
        alias: String,
        code: String,
        state: String,
        callBack: (() -> Unit)? = null
    ) {
        launchT(
            {
                // Passes code and state directly; no PKCE verifier is sent with this request.
                api.loginByCode(alias, code, state)
            },
            authResult,
            callBack
        )
    }

    fun refreshCustomLoginInfo(callBack: ((Throwable) -> Unit)? = null) {
        val codeChallenge = generateCodeChallenge()
        // Makes the same request as getThirdPartyLoginInfo, but the results go to customTokenInfo.
        launch({
            api.getThirdPartyLoginInfo(codeChallenge)
        }, customTokenInfo, callBack)
    }

    fun refreshCustomLoginInfoV2(errorCallBack: ((Throwable) -> Unit)? = null) {
        // Mirrors refreshThirdPartyLoginInfo, but publishes to customTokenInfoV2 and logs under
        // its own name.
        val codeVerifier = Wireguard.generatePrivateKey()
        val codeChallenge = urlEncode(sha256(codeVerifier)!!)
        viewModelScope.launch {
            try {
                val info = withContext(Dispatchers.IO) {
                    api.getThirdPartyLoginInfo(codeChallenge)
                }
                if (info.code == 0) {
                    val group = ThirdPartyLoginInfoGroupBean().apply {
                        currentCodeVerifier = codeVerifier
                        authInfo = info.data
                    }
                    customTokenInfoV2.setValue(group)
                } else {
                    val error = ActionError(info.code, info.message, info.action, info.logoutReason)
                    handleNetworkError(error, null, true)
                    errorCallBack?.invoke(error)
                }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                handleNetworkError(t, null, true)
                errorCallBack?.invoke(t)
                SdkUtils.logError(TAG, "refreshCustomLoginInfoV2 error", t)
            }
        }
    }

    //校验第三方token
    fun checkThirdToken(
        token: String,
        callBack: (() -> Unit)? = null
    ) {
        val param = JSONObject()
        param.put("token", token)
        launchT(
            {
                val body = createJsonRequestBody(param.toString())
                api.checkThirdToken(body)
            }, authResult, callBack
        )
    }

    fun authByPasskey(authCode: String, callBack: (() -> Unit)? = null) {
        val param = JSONObject()
        param.put("auth_code", authCode)
        // The verifier is read when this method runs. It must therefore follow the
        // generatePasskeyUrl call whose challenge produced authCode, with no other challenge
        // generated in between.
        param.put("code_verifier", currentCodeVerifier)
        launchT(
            {
                val body = createJsonRequestBody(param.toString())
                api.authByPasskey(body)
            }, authResultByPasskey, callBack
        )
    }
}
