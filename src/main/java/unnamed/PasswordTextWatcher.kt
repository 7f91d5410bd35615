/** Typing the repeated password on the set-password page checks both fields again (kind 3). */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.bytedance.topgo.fragment.LoginPasswordSetFragment

class PasswordTextWatcher(private val fragment: LoginPasswordSetFragment, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        fragment.validatePassword()
    }
}
