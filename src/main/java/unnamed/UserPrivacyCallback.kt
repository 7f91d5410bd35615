/*
 * Result of the activation screen's request for the company's user agreements (ActivateViewModel
 * getUserPrivacy_2, kind 1): the agreements go to userPrivacy, where the screen shows them as
 * check boxes. A failure leaves the screen's default agreement row in place.
 */
package unnamed

import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.network.RXLoadCallback
import com.bytedance.topgo.viewmodel.ActivateViewModel

class UserPrivacyCallback(private val model: ActivateViewModel, private val kind: Int) : RXLoadCallback<AgreementBean>(model) {
    override fun loadSuccess(model: AgreementBean?) {
        if (model != null) {
            this.model.userPrivacy.value = model
        }
    }

    override fun loadFail(e: Throwable) {
        model.handleNetworkError(e, false)
    }
}
