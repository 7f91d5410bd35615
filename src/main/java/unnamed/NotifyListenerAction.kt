/*
 * Calls onNetworkDisabled only for a true result and a non-null listener.
 */
package unnamed

class NotifyListenerAction(
    private val result: Boolean,
    private val listener: WifiConnectListener?,
) {
    fun invoke() {
        if (result) {
            listener?.onNetworkDisabled()
        }
    }
}
