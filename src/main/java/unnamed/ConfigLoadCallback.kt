/*
 * Handles the result of a configuration request for either an activation or a login view model.
 * The constructor used sets kind, which picks the branch in both callbacks. On failure it hides
 * loading or clears the lookup LiveData. On success it publishes the bean to pingResult, or to
 * lookUp or forgetLookUp after removing duplicate auth entries.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.RXLoadCallback
import com.bytedance.topgo.viewmodel.ActivateViewModel
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import java.util.ArrayList
import java.util.LinkedHashSet

class ConfigLoadCallback<T> : RXLoadCallback<T> {
    /**
     * 0 is set only by the ActivateViewModel constructor and 1 only by the LoginViewModel one.
     */
    val kind: Int
    val viewModel: BaseViewModel
    /**
     * In the activate branch it gates error handling and the toast. In the login branch it picks
     * forgetLookUp over lookUp.
     */
    val fromActivate: Boolean

    constructor(model: ActivateViewModel, fromActivate: Boolean) : super(model) {
        this.kind = 0
        this.viewModel = model
        this.fromActivate = fromActivate
    }

    /**
     * The base class receives parentModel, while viewModel keeps model for the casts below.
     */
    constructor(model: LoginViewModel, parentModel: LoginViewModel, fromActivate: Boolean) : super(parentModel) {
        this.kind = 1
        this.viewModel = model
        this.fromActivate = fromActivate
    }

    override fun loadFail(throwable: Throwable) {
        when (kind) {
            0 -> {
                // This cast matches because kind 0 is only ever paired with an ActivateViewModel.
                val target = viewModel as ActivateViewModel

                target.isShowLoading.value = false
                if (fromActivate) {
                    (viewModel as ActivateViewModel).handleNetworkError(throwable)
                }
            }
            else -> {
                val target = viewModel as LoginViewModel
                target.handleNetworkError(
                    throwable, target.getResourceString(R.string.login_get_config_error), true
                )
                // Clears the same LiveData that a successful load would fill for this fromActivate
                // value.
                if (fromActivate) {
                    target.forgetLookUp.value = null
                } else {
                    target.lookUp.value = null
                }
            }
        }
    }

    override fun loadSuccess(response: T?) {
        when (kind) {
            0 -> {
                val result = response as ActivateInfoBean?
                val target = viewModel as ActivateViewModel

                // A result counts as usable only when it is non-null with a non-empty domain.
                // Otherwise loading is hidden and a toast appears only when fromActivate.
                if (result != null && !TextUtils.isEmpty(result!!.domain)) {
                    target.isShowLoading.value = false
                    target.pingResult.value = result
                } else {
                    if (fromActivate) {
                        showToast(R.string.activate_failed)
                    }

                    target.isShowLoading.value = false
                }
            }
            else -> {
                // A null response leaves both lookup LiveData values untouched.
                val bean = response as BaseResponse<LookUpBean?>?
                if (bean != null) {
                    var lookUpBean = bean!!.data as LookUpBean?
                    if (lookUpBean?.auth != null) {
                        // LinkedHashSet drops repeats but keeps first-seen order, e.g. [a, b, a]
                        // becomes [a, b].
                        val set = LinkedHashSet(lookUpBean!!.auth)
                        lookUpBean!!.auth = ArrayList(set)
                    }

                    val target = viewModel as LoginViewModel

                    if (fromActivate) {
                        target.forgetLookUp.value = lookUpBean
                    } else {
                        target.lookUp.value = lookUpBean
                    }
                }
            }
        }
    }
}
