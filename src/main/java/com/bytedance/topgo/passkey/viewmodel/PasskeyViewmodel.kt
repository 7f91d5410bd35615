/*
 * Runs the passkey sign-in, step-up verification and registration flows against the server, and
 * manages the user's stored passkeys. Each flow has three steps. A begin call posts a JSON body
 * and publishes the server's challenge into a ClearableLiveData. The screen observing it passes that
 * response to launchLogin, launchVerify or launchRegister, which runs the on-device authenticator
 * chosen by authApi. On success, that method calls the matching finish method, whose server reply
 * lands in a second ClearableLiveData. Listing, deleting and renaming credentials are single calls, each
 * with its own result ClearableLiveData.
 */
package com.bytedance.topgo.passkey.viewmodel

import android.app.Application
import android.os.Build
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.bytedance.fido_sdk.api.CMAuthApi
import com.bytedance.fido_sdk.api.IAuthApi
import com.bytedance.fido_sdk.api.PlatformAuthApi
import com.bytedance.fido_sdk.base.ByteArrayUtil
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.toJsonString
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.passkey.api.PasskeyApi
import com.bytedance.topgo.passkey.bean.BeginLoginRequestBean
import com.bytedance.topgo.passkey.bean.BeginLoginResponseBean
import com.bytedance.topgo.passkey.bean.BeginRegistrationBean
import com.bytedance.topgo.passkey.bean.BeginRegistrationResponseBean
import com.bytedance.topgo.passkey.bean.FinishLoginRequestBean
import com.bytedance.topgo.passkey.bean.FinishRegisterBean
import com.bytedance.topgo.passkey.bean.PasskeyItemBean
import com.bytedance.topgo.passkey.bean.toPKCP
import com.bytedance.topgo.passkey.bean.toRPE
import com.bytedance.topgo.passkey.bean.toUE
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import unnamed.AuthenticatorSelectionFactory
import unnamed.BaseViewModel
import unnamed.ClearableLiveData
import unnamed.SdkUtils
import unnamed.ApiClient

/**
 * ViewModel whose only shared state is the ClearableLiveData fields below, so each begin, finish and
 * management call writes to its own field.
 */
class PasskeyViewmodel(application: Application) : BaseViewModel(application) {
    private val TAG = "PasskeyViewmodel"

    // 懒加载Api调用
    val api: PasskeyApi by lazy {
        // Created on first access and then reused by every request method in this class.
        ApiClient.instance.createService(PasskeyApi::class.java)
    }

    /**
     * Holds the challenge, relying party, user, exclude list and key parameters that
     * launchRegister reads.
     */
    var beginRegResponseBean: ClearableLiveData<BeginRegistrationResponseBean?> = ClearableLiveData()
    var finishRegResponseBean: ClearableLiveData<FinishRegisterBean?> =  ClearableLiveData()
    /**
     * Filled by beginLogin; observers pass its value to launchLogin.
     */
    var beginLoginResponseBean: ClearableLiveData<BeginLoginResponseBean?> =  ClearableLiveData()
    var finishLoginResponseBean: ClearableLiveData<BaseResponse<LoginV2Result>?> =  ClearableLiveData()

    /**
     * Verification reuses the login bean type but has separate fields, so login observers never
     * see a verify response.
     */
    var beginVerifyResponseBean: ClearableLiveData<BeginLoginResponseBean?> =  ClearableLiveData()
    var finishVerifyResponseBean: ClearableLiveData<BaseResponse<LoginV2Result>?> =  ClearableLiveData()

    var credentialListResponseBean: ClearableLiveData<ArrayList<PasskeyItemBean>?> =  ClearableLiveData()
    var deleteCredentialResult: ClearableLiveData<CommonStringResultBean?> =  ClearableLiveData()
    var renameCredentialResult: ClearableLiveData<CommonStringResultBean?> =  ClearableLiveData()

    /**
     * 去掉端口和路径，只保留协议和host
     */
    private fun getHostWithoutPort(host: String): String {
        try {
            val url = URL(host)
            return "${url.protocol}://${url.host}"
        } catch (e: MalformedURLException) {
            SdkUtils.logError(TAG, "Failed to parse host: $host", e)
            // On a malformed URL, the input is returned unchanged, so the caller still gets a
            // usable string.
            return host
        }
    }

    // Passkeys登录
    fun beginLogin() {
        // 将BeginLoginRequestBean转成Json，然后提交给Passkey系统
        val reqStr = BeginLoginRequestBean().toJsonString()
        SdkUtils.logInfo(TAG, "beginLogin reqStr=" + reqStr)
        // The `!!` throws NullPointerException if serialization returned null. The server reply is
        // stored in beginLoginResponseBean.
        launch({ api.beginLogin(reqStr!!.createJsonRequestBody()) }, beginLoginResponseBean, null, true, true)
    }

    fun authApi(activity: FragmentActivity): IAuthApi {
        // API 35 and above uses CMAuthApi with the full online host. Older versions use
        // PlatformAuthApi with the port-stripped origin and the application's credential storage.
        // A new instance is built on every call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            CMAuthApi(TopGoHost.getOnlineHost(), activity)
        } else {
            // Use platform authentication API if SDK version < 35
            val origin = getHostWithoutPort(TopGoHost.getOnlineHost())
            SdkUtils.logInfo(TAG, "authApi use PlatformAuthApi, origin=$origin")
            PlatformAuthApi(activity, origin, TopGoApplication.instance.credentialStorage)
        }
    }

    // 校验凭据 & 触发Passkeys登录
    fun finishLogin(finish: FinishLoginRequestBean) {
        SdkUtils.logInfo(TAG, "finishLogin reqStr=${finish.toJsonString()}")
        // Sends the assertion and stores the result in finishLoginResponseBean. No error callback
        // is passed, so failures here never reach launchLogin's errorCallBack.
        launchT({ api.finishLogin(finish.toJsonString().createJsonRequestBody()) }, finishLoginResponseBean, null, false, true)
    }

    /**
     * 启动登录
     */
    fun launchLogin(
        beginLoginResponseBean: BeginLoginResponseBean,
        cred: List<PublicKeyCredentialDescriptor>,
        activity: FragmentActivity,
        credSelect: suspend (List<IAuthApi.CredentialSelectionItem>) -> IAuthApi.CredentialSelectionItem = { passkeys -> passkeys.first() },
        errorCallBack: ((Throwable) -> Unit)? = null
    ) {
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared. The default
        // credSelect takes the first offered passkey and throws NoSuchElementException if none are
        // offered. On success, the assertion is sent with the begin response's webauthnSession.
        viewModelScope.launch {
            SdkUtils.logInfo(TAG, "launchLogin b=${beginLoginResponseBean.toJsonString()}")
            SdkUtils.logInfo(TAG, "launchLogin rpid=${beginLoginResponseBean.rpId}")
            authApi(activity).getAssertion(
                rpID = beginLoginResponseBean.rpId,
                challengeBase64 = beginLoginResponseBean.challengeB64,
                allowedCredentials = cred,
                credentialSelect = credSelect,
                loginUIEnable = true,
                isUserPresent = true
            ).onSuccess { assertion ->
                finishLogin(
                    FinishLoginRequestBean.from(
                        assertion,
                        beginLoginResponseBean.webauthnSession
                    )
                )
            }.onFailure {
                // Only authenticator failures arrive here. The callback runs before the failure is
                // logged.
                errorCallBack?.invoke(it)
                SdkUtils.logError(TAG, "launchLogin error", it)
                it.printStackTrace()
            }
        }
    }

    // Passkeys验证
    fun beginVerify() {
        // 复用登录的请求体，提交给Passkey系统开始凭据验证
        val reqStr = BeginLoginRequestBean().toJsonString()
        SdkUtils.logInfo(TAG, "beginVerify reqStr=" + reqStr)
        // Sends the same request body as login but to the verify endpoint, and stores the reply in
        // beginVerifyResponseBean.
        launchT({ api.beginVerify(reqStr!!.createJsonRequestBody()) }, beginVerifyResponseBean, null, true, true)
    }

    /**
     * Differs from launchLogin in two ways: it toggles isShowLoading, and it picks the passkey
     * whose id the server listed instead of simply the first one.
     */
    fun launchVerify(
        beginLoginResponseBean: BeginLoginResponseBean,
        cred: List<PublicKeyCredentialDescriptor>,
        activity: FragmentActivity,
        errorCallBack: ((Throwable) -> Unit)? = null
    ) {
        SdkUtils.logInfo(TAG, "launchVerify b=${beginLoginResponseBean.toJsonString()}")
        viewModelScope.launch {
            // Set before the authenticator prompt and cleared once the success or failure handler
            // has run.
            isShowLoading.value = true
            authApi(activity).getAssertion(
                rpID = beginLoginResponseBean.rpId,
                challengeBase64 = beginLoginResponseBean.challengeB64,
                allowedCredentials = cred,
                credentialSelect = { passkeys ->
                    // 从passkeys中找到凭据ID在allowedCredentials中的密钥
                    val allowedCreds: Set<String?> = beginLoginResponseBean.allowedCredentials.mapTo(mutableSetOf()) {
                        // Server-side ids as strings. An entry whose b64id is null adds null to
                        // the set, which never matches an encoded id.
                        it.b64id
                    }
                    var selectedPasskey: IAuthApi.CredentialSelectionItem? = null // 定义一个变量用于存储选择的密钥

                    // 遍历passkeys列表
                    for (passkey in passkeys) {
                        // 将passkey的凭据ID编码为base64字符串
                        val passkeyId = Base64.encodeToString(
                            passkey.credId, Base64.NO_WRAP
                        )

                        // 检查编码后的凭据ID是否在允许的凭据集合中
                        val isMatch = allowedCreds.contains(passkeyId)
                        // credId is encoded as standard Base64 with padding and no line breaks
                        // (NO_WRAP). A match needs the server's b64id in exactly that form; a
                        // URL-safe or unpadded string will not match.
                        SdkUtils.logInfo(TAG, "Credential match check - encodedCredId: $passkeyId, isMatch: $isMatch") // 记录匹配检查日志信息
                        if (isMatch) {
                            selectedPasskey = passkey
                            // The first match in the order the authenticator offered wins.
                            break // 找到匹配项后结束搜索
                        }
                    }

                    // 如果未找到匹配的密钥，记录日志并返回第一个凭据，没有可选凭据时抛出异常
                    if (selectedPasskey == null) {
                        SdkUtils.logInfo(TAG, "No matching credential found in AllowedCredentials")
                        // Falls back to the first offered passkey. If none were offered, the
                        // lambda throws IllegalStateException.
                        val firstPasskey = selectedPasskey ?: passkeys.firstOrNull()
                        if (firstPasskey == null) {
                            throw IllegalStateException("No available credentials to select")
                        }
                        // The labeled return exits only the selection lambda and hands the
                        // fallback to getAssertion.
                        return@getAssertion firstPasskey
                    }
                    selectedPasskey // 返回找到的密钥
                },
                loginUIEnable = true,
                isUserPresent = true
            ).onSuccess { assertion ->
                finishVerify(
                    FinishLoginRequestBean.from(
                        assertion,
                        beginLoginResponseBean.webauthnSession
                    )
                )
            }.onFailure {
                errorCallBack?.invoke(it)
                SdkUtils.logError(TAG, "launchVerify error", it)
                it.printStackTrace()
            }
            // Cleared after either outcome, before finishVerify's own request has completed.
            isShowLoading.value = false
        }
    }

    // 校验凭据 & 触发Passkeys验证
    fun finishVerify(finish: FinishLoginRequestBean) {
        SdkUtils.logInfo(TAG, "finishVerify reqStr=${finish.toJsonString()}")
        // Stores the server's verdict in finishVerifyResponseBean.
        launchT({ api.finishVerify(finish.toJsonString().createJsonRequestBody()) }, finishVerifyResponseBean, null, true, true)
    }

    // 注册 - 第一步
    fun beginRegistration(name: String) {
        // The same name is sent as both userName and displayName.
        val reqStr =
            BeginRegistrationBean(
                userName = name,
                displayName = name
            ).toJsonString()
        SdkUtils.logInfo(TAG, "beginRegistration reqStr=" + reqStr)
        // Stores the server's creation options in beginRegResponseBean for launchRegister.
        launchT({ api.beginRegistration(reqStr!!.createJsonRequestBody()) }, beginRegResponseBean, null, false, true)
    }

    /**
     * 注册
     */
    fun launchRegister(
        beginRegistrationResponseBean: BeginRegistrationResponseBean,
        activity: FragmentActivity,
        errorCallBack: ((Throwable) -> Unit)? = null
    ) {
        // Builds a WebAuthn create request from the begin response. A null exclude list or null
        // parameter list becomes empty. Authenticator selection always comes from
        // AuthenticatorSelectionFactory.createDefault(), not from the server response.
        viewModelScope.launch {
            authApi(activity).makeCredential(
                challengeBase64 = beginRegistrationResponseBean.challenge,
                relyingPartyEntity = beginRegistrationResponseBean.relyingPartyEntity.toRPE(),
                userEntity = beginRegistrationResponseBean.user.toUE(),
                loginUIEnable = true,
                isUserPresent = true,
                UVTip = true,
                credentialExcludeList = beginRegistrationResponseBean.credentialExcludeList.orEmpty().map {
                    // Each excluded id arrives as a Base64 string and is decoded to bytes, then
                    // typed as "public-key" with the server's transports.
                    PublicKeyCredentialDescriptor(
                        type = "public-key",
                        id = ByteArrayUtil.decodeBase64(it.b64id),
                        transports = it.transports
                    )
                },
                attestationPreference = beginRegistrationResponseBean.attestationPreference,
                authenticatorSelection = AuthenticatorSelectionFactory.createDefault(),
                pubKeyCredParams = beginRegistrationResponseBean.credentialParameters.orEmpty().map { it.toPKCP() }
            ).onSuccess { credential ->
                finishRegistration(
                    beginRegistrationResponseBean.user.name,
                    FinishRegisterBean.create(
                        credentialId = credential.id,
                        attestationObject = credential.response.attestationObject,
                        clientDataJSON = credential.response.clientDataJSON
                    ),
                    errorCallBack
                )
            }.onFailure {
                // Unlike the login path, this same callback is also passed to finishRegistration,
                // so server-side failures reach it too.
                errorCallBack?.invoke(it)
                SdkUtils.logError(TAG, "launchRegister error", it)
                it.printStackTrace()
            }
        }
    }

    /**
     * 注册 - 第二步，提交凭据
     */
    fun finishRegistration(name: String, finish: FinishRegisterBean, error: ((Throwable) -> Unit)? = null) {
        SdkUtils.logInfo(TAG, "finishRegistration reqStr=${finish.toJsonString()}")
        // Posts the credential id, attestation object and client data, and stores the reply in
        // finishRegResponseBean.
        launch({ api.finishRegistration(finish.toJsonString().createJsonRequestBody()) }, finishRegResponseBean, error, false, true)
    }

    /**
     * 凭据列表
     */
    fun getCredentialList() {
        // Takes no body; the server's list is stored in credentialListResponseBean.
        launch({ api.getCredentialList() }, credentialListResponseBean, null, false, true)
    }

    /**
     * 删除凭据
     */
    fun deleteCredential(id: String, error: ((Throwable) -> Unit)? = null) {
        // The body is {"credential_id": id}. If put throws, the error is logged and the request is
        // still sent with whatever was added.
        val param = JSONObject()
        try {
            param.put("credential_id", id)
        } catch (e: JSONException) {
            SdkUtils.logError(TAG, "deleteCredential error", e)
        }
        launch({ api.deleteCredential(param.toString().createJsonRequestBody()) }, deleteCredentialResult, error, false, true)
    }

    /**
     * 重命名 passkey
     */
    fun renameCredential(id: Int, name: String, error: ((Throwable) -> Unit)? = null) {
        // Rename identifies the passkey by a numeric "id", whereas delete uses the string
        // "credential_id".
        val param = JSONObject()
        try {
            param.put("id", id)
            param.put("name", name)
        } catch (e: JSONException) {
            SdkUtils.logError(TAG, "renameCredential error", e)
        }
        // Stores the reply in renameCredentialResult. The optional error callback is forwarded to
        // the base class's launch.
        launch({ api.updateCredential(param.toString().createJsonRequestBody()) }, renameCredentialResult, error, false, true)
    }
}
