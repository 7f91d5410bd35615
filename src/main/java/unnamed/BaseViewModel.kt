/*
 * Base of the app's view models. It holds the three things every screen observes through
 * BaseActivity: isShowLoading (the loading dialog), alertMsg (an alert dialog) and logout (the
 * sign-out dialog, a message and the server's LogoutReason), and the Rx subscriptions a model
 * makes, which are disposed when the model is cleared.
 *
 * launch runs a request whose answer is the server's envelope (BaseResponse) and publishes the
 * envelope's data when its code is 0; launchT publishes whatever the request returns. Failures go
 * to handleNetworkError: an envelope whose action is "logout" raises the sign-out dialog, "alert"
 * an alert, anything else a toast with the server's message; a request that could not reach the
 * server shows the network error toast.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.LogoutReason
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.volcengine.corplink.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.lang.reflect.Type
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val isShowLoading = ClearableLiveData<Boolean>()
    val alertMsg = ClearableLiveData<String>()
    val logout = ClearableLiveData<Pair<String?, LogoutReason?>>()

    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun showLoading() {
        isShowLoading.postValue(true)
    }

    fun dismissLoading() {
        isShowLoading.postValue(false)
    }

    /** The app's text for [resId] (the sign-in view models' messages). */
    fun getResourceString(resId: Int): String = getApplication<Application>().getString(resId)

    /** A JSON request body (application/json; charset=utf-8) for the text [json]. */
    fun createJsonRequestBody(json: String): RequestBody =
        json.toRequestBody("application/json; charset=utf-8".toMediaType())

    @JvmName("toJsonRequestBody")
    fun String.createJsonRequestBody(): RequestBody = createJsonRequestBody(this)

    /**
     * Runs [block] off the main thread and publishes the envelope's data to [liveData] when its code
     * is 0. A failure (an envelope with another code, as an ActionError, or an exception) is passed
     * to [error]. [showLoading] shows the loading dialog while the request runs. Exceptions are
     * shown through handleNetworkError unless [ignoreError]; failing envelopes only when
     * [showFailMsg].
     */
    fun <T> launch(
        block: suspend CoroutineScope.() -> BaseResponse<T>,
        liveData: ClearableLiveData<T>,
        error: ((Throwable) -> Unit)? = null,
        showLoading: Boolean = false,
        showFailMsg: Boolean = false,
        ignoreError: Boolean = false,
    ): Job = viewModelScope.launch {
        if (showLoading) isShowLoading.value = true
        try {
            val response = withContext(Dispatchers.IO) { block() }
            if (response.code == 0) {
                liveData.value = response.data
            } else {
                val failure = ActionError(response.code, response.message, response.action, response.logoutReason)
                if (showFailMsg) handleNetworkError(failure)
                error?.invoke(failure)
            }
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            if (!ignoreError) handleNetworkError(t)
            error?.invoke(t)
        } finally {
            if (showLoading) isShowLoading.value = false
        }
    }

    /**
     * Runs [block] off the main thread and publishes its whole result to [data], whatever an
     * envelope's code; [onComplete] runs afterwards, also after a failure. [loading] shows the
     * loading dialog meanwhile, and [showFailMsg] also shows failing envelopes.
     */
    fun <T> launchT(
        block: suspend CoroutineScope.() -> T,
        data: ClearableLiveData<T>,
        onComplete: (() -> Unit)? = null,
        loading: Boolean = false,
        showFailMsg: Boolean = false,
    ): Job = viewModelScope.launch {
        if (loading) isShowLoading.value = true
        try {
            val result = withContext(Dispatchers.IO) { block() }
            data.value = result
            if (showFailMsg && result is BaseResponse<*> && result.code != 0) {
                handleNetworkError(ActionError(result.code, result.message, result.action, result.logoutReason))
            }
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            handleNetworkError(t)
        } finally {
            if (loading) isShowLoading.value = false
            onComplete?.invoke()
        }
    }

    /**
     * Like launch, but a good answer is also kept under [cacheKey]; when the request fails, the
     * kept answer (read as [cacheType], a BaseResponse type) is published instead.
     */
    fun <T> launchWithCache(
        block: suspend CoroutineScope.() -> BaseResponse<T>,
        liveData: ClearableLiveData<T>,
        callback: (() -> Unit)? = null,
        cacheKey: String,
        cacheType: Type,
    ): Job = viewModelScope.launch {
        try {
            val response = withContext(Dispatchers.IO) { block() }
            if (response.code == 0) {
                AppConfig.putObject(response, cacheKey)
                liveData.value = response.data
            } else {
                handleNetworkError(ActionError(response.code, response.message, response.action, response.logoutReason))
                publishCached(liveData, cacheKey, cacheType)
            }
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            handleNetworkError(t)
            publishCached(liveData, cacheKey, cacheType)
        } finally {
            callback?.invoke()
        }
    }

    private fun <T> publishCached(liveData: ClearableLiveData<T>, cacheKey: String, cacheType: Type) {
        val cached = AppConfig.getObject<BaseResponse<T>>(cacheKey, cacheType) ?: return
        liveData.value = cached.data
    }

    fun handleNetworkError(throwable: Throwable) {
        handleNetworkError(throwable, null, true)
    }

    fun handleNetworkError(throwable: Throwable, showToast: Boolean) {
        handleNetworkError(throwable, null, showToast)
    }

    /**
     * Shows a failed request to the user: an ActionError by its action ("logout" raises the
     * sign-out dialog, "alert" an alert, otherwise a toast with its message when [showToast]); an
     * HTTP error status or a failed connection a toast. [callback] then gets the error.
     */
    /** Like handleNetworkError, but a failure without a server message is shown as [message]. */
    fun handleNetworkError(throwable: Throwable, message: String, showToast: Boolean) {
        if (throwable is ActionError && !throwable.errorMessage.isNullOrEmpty() || !showToast) {
            handleNetworkError(throwable, null, showToast)
        } else {
            toast(message)
        }
    }

    fun handleNetworkError(throwable: Throwable, callback: ((Throwable) -> Unit)?, showToast: Boolean) {
        when (throwable) {
            is ActionError -> when (throwable.action) {
                "logout" -> logout.postValue(Pair(throwable.errorMessage, throwable.logoutReason))
                "alert" -> alertMsg.postValue(throwable.errorMessage ?: "")
                else -> if (showToast) toast(throwable.errorMessage)
            }
            is HttpException ->
                if (showToast) toast(getApplication<Application>().getString(R.string.server_error_tips, throwable.code()))
            is IOException ->
                if (showToast) toast(getApplication<Application>().getString(R.string.network_error_tips))
            else -> if (showToast) toast(throwable.message)
        }
        callback?.invoke(throwable)
    }

    /**
     * A server answer the screen wants shown: a good answer's message as a toast, a failing one
     * like handleNetworkError.
     */
    fun handleCommonMessage(response: BaseResponse<*>?) {
        if (response == null) return
        if (response.code == 0) {
            toast(response.message)
        } else {
            handleNetworkError(ActionError(response.code, response.message, response.action, response.logoutReason))
        }
    }

    private fun toast(message: String?) {
        ToastUtils.show(message)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
