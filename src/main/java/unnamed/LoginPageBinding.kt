/*
 * View binding of the pages of the second sign-in version whose controls the callers read by
 * position (firstView, secondView, thirdView) and by role (codeInput, phoneInput, emailInput,
 * inputField, inputView, loginButton, loadingButton, nextButton): each page sets the roles it has.
 */
package unnamed

import android.view.View
import androidx.viewbinding.ViewBinding

class LoginPageBinding(
    private val rootView: View,
    @JvmField val firstView: View?,
    @JvmField val secondView: View?,
    @JvmField val thirdView: View?,
) : ViewBinding {
    @JvmField var codeInput: View? = null
    @JvmField var phoneInput: View? = null
    @JvmField var emailInput: View? = null
    @JvmField var inputField: View? = null
    @JvmField var inputView: View? = null
    @JvmField var loginButton: View? = null
    @JvmField var loadingButton: View? = null
    @JvmField var nextButton: View? = null

    override fun getRoot(): View = rootView
}
