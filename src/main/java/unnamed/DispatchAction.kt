/*
 * A result callback that needs nothing from its caller, kind naming the place: 2 the set-password
 * page's save of the signed-in user (MultiCallback 4), which only logs how the save went.
 */
package unnamed

class DispatchAction(private val kind: Int) : ValueCallback<Boolean> {
    override fun onResult(result: Boolean) {
        when (kind) {
            2 -> SdkUtils.logInfo("LoginPasswordSetFragment", "saveUserInfo result=$result")
        }
    }
}
