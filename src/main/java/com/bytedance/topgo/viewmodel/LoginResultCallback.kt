/*
 * Result of one of LoginViewModel's requests, kind naming which: 0 the sign-in settings, 1 the
 * password sign-in, 2 a code check, 3 setting a password, 4 the company's password rules, 5 the
 * user's details. Each answer goes to the model's LiveData for the screens to act on. A failure
 * is shown by the model (a 404 on the settings means the sign-in page is missing, see
 * mLoginErr404); a failed sign-in or password change also clears its LiveData so the screen ends
 * its loading state, and a failed code check goes to verifyError for the screen to count.
 */
package com.bytedance.topgo.viewmodel

import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.RXLoadCallback
import retrofit2.HttpException
import retrofit2.Response

class LoginResultCallback<T>(private val model: LoginViewModel, parent: LoginViewModel, private val kind: Int) :
    RXLoadCallback<T>(parent) {

    override fun loadSuccess(result: T?) {
        // kinds 1 and 2 get the whole envelope, the user's details (5) the Retrofit answer; the others its data
        val body = if (result is Response<*>) result.body() else result
        val data = if (body is BaseResponse<*>) body.data else body
        when (kind) {
            0 -> {
                model.loginSetting = data as LoginSettingBean?
                model.mLoginErr404.value = false
                model.mLoginSettingData.value = data
            }
            1 -> model.loginResult.value = data
            2 -> model.verifyResult.value = data
            3 -> model.pwdSetResult.value = data
            4 -> model.tenantConfig.value = data
            else -> model.userInfo.value = data
        }
    }

    override fun loadFail(e: Throwable) {
        when (kind) {
            0 -> {
                if (e is HttpException && e.code() == 404) {
                    model.mLoginErr404.value = true
                } else {
                    model.handleNetworkError(e)
                }
            }
            1 -> {
                model.handleNetworkError(e)
                model.loginResult.value = null
            }
            2 -> model.verifyError.value = e
            3 -> {
                model.handleNetworkError(e)
                model.pwdSetResult.value = null
            }
            else -> model.handleNetworkError(e)
        }
    }
}
