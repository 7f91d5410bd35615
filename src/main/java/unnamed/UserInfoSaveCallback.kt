/*
 * The answer of a local OTP save for a sign-in screen, kind naming the place: 0 the CAS sign-in
 * (MiLoginActivity's OTP from the company server), which logs how the save went.
 */
package unnamed

class UserInfoSaveCallback(private val owner: Any, private val kind: Int) : ValueCallback<Boolean> {
    override fun onResult(result: Boolean) {
        when (kind) {
            0 -> SdkUtils.logInfo(owner.javaClass.simpleName, "saveLocalOtp result=$result")
        }
    }
}
