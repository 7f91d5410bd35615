/*
 * Turns a callback result into one of two login-screen actions, chosen by type, using the
 * fragment's binding and view model.
 */
package unnamed

import android.widget.Toast
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianEmailFragment
import com.bytedance.topgo.view.ClearIconEditText

/**
 * Type 0 sends a Feilian email verification code for the entered address;
 * any other type forwards the change to the fragment.
 */
class EmailCodeSender(fragment: LoginV2FeilianEmailFragment, type: Int) : ValueCallback<Any?> {
    @JvmField
    val type: Int
    @JvmField
    val fragment: LoginV2FeilianEmailFragment

    init {
        this.type = type
        this.fragment = fragment
    }

    override fun onResult(o: Any?) {
        if (type == 0) {
            // The result is only cast and never read; the address comes from the email field
            // instead.
            o as String?
            val email: String = (fragment.mBinding.emailInput as ClearIconEditText).text.toString()
            // An empty field shows a toast with the fragment's namePhone text and returns before
            // any code request.
            if (email.isEmpty()) {
                showToast(
                    Toast.LENGTH_SHORT,
                    fragment.namePhone
                )
                return
            }
            fragment.viewModel.sendCode(
                "feilian",
                "email",
                "email",
                email
            )
        } else {
            // The cast only checks the value's type; the fragment refreshes whatever the value is.
            o as Boolean?
            fragment.updateView()
        }
    }
}
