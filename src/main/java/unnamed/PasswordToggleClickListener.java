/*
 * Click listener for a PasswordEditText whose action code picks between toggling password
 * visibility and clearing the typed text.
 */
package unnamed;

import android.view.View;

import com.bytedance.topgo.view.PasswordEditText;

public final class PasswordToggleClickListener implements View.OnClickListener {
    public final int action;
    public final PasswordEditText editText;

    public PasswordToggleClickListener(PasswordEditText passwordEditText, int action) {
        this.action = action;
        this.editText = passwordEditText;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PasswordEditText passwordEditText = this.editText;
                // ^= flips the stored flag in place and passes the new value on. For example,
                // false becomes true, so one tap shows the password and the next hides it.
                passwordEditText.setPasswordVisible(passwordEditText.passwordVisible ^= true);
                return;
            default:
                this.editText.binding.editText.setText("");
                return;
        }
    }
}
