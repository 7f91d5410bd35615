/** Leaving the new-password field of the set-password page checks it against the rules (kind 0). */
package unnamed

import android.view.View
import com.bytedance.topgo.fragment.LoginPasswordSetFragment

class FocusChangeListener(private val fragment: LoginPasswordSetFragment, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            fragment.validatePassword()
        }
    }
}
