/*
 * Delivers a connection check outcome to the fragment's resultHandler: true calls onSuccess, while
 * false or null calls onError with the stored error type, which may itself be null.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import kotlinx.coroutines.CoroutineScope

class WifiConnectResultLambda(
    private val result: Boolean?,
    private val fragment: EmployeeWifiPwdFragment,
    private val errType: WifiPeapConnErr?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // Comparing with true sends null, from a timed-out poll, down the error branch.
        if (result == true) {
            fragment.resultHandler.onSuccess()
        } else {
            fragment.resultHandler.onError(errType)
        }
    }
}
