/*
 * Base of the app's view models. It holds the three things every screen observes through
 * BaseActivity: isShowLoading (the loading dialog), alertMsg (an alert dialog) and logout (the
 * sign-out dialog, a message and the server's LogoutReason), and the Rx subscriptions a model
 * makes, which are disposed when the model is cleared.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bytedance.topgo.bean.LogoutReason
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val isShowLoading = LiveData2<Boolean>()
    val alertMsg = LiveData2<String>()
    val logout = LiveData2<Pair<String?, LogoutReason?>>()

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

    /** A JSON request body (application/json; charset=utf-8) for the text [json]. */
    fun createJsonRequestBody(json: String): RequestBody =
        json.toRequestBody("application/json; charset=utf-8".toMediaType())

    @JvmName("toJsonRequestBody")
    fun String.createJsonRequestBody(): RequestBody = createJsonRequestBody(this)

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
