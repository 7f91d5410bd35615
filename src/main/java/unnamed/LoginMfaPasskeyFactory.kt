/*
 * Builds an ActivityViewModelFactory around the passkey MFA fragment's host activity when invoked; every value
 * of field takes the same path and yields a new holder.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasskeyFragment

class LoginMfaPasskeyFactory(
    val fragment: LoginV2MfaPasskeyFragment,
    val field: Int
) : Function0<Any?> {

    @Override
    public override fun invoke(): Any? {
        when (this.field) {
            0 -> {
                val activity = this.fragment.activity
                // The cast requires the fragment to be attached to an AppCompatActivity, or it
                // throws.
                return ActivityViewModelFactory(activity as AppCompatActivity)
            }
            else -> {
                val activity = this.fragment.activity
                return ActivityViewModelFactory(activity as AppCompatActivity)
            }
        }
    }
}
