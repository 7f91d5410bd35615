/*
 * Forwards each DpopRegistrationResult from the flow, one value at a time, to the view model's
 * registration-change handler.
 */
package unnamed

import com.bytedance.topgo.viewmodel.VpnMfaViewModel
import kotlinx.coroutines.flow.FlowCollector

class RegistrationChangeCollector(val viewModel: VpnMfaViewModel) : FlowCollector<DpopRegistrationResult?> {
    override suspend fun emit(value: DpopRegistrationResult?) {
        viewModel.onRegistrationChanged(value)
    }
}
