/*
 * Builds a DialogHolder for the fragment's activity; every kind does the same, and the cast fails
 * unless the activity is an AppCompatActivity.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.topgo.fragment.MfaFragment

class MfaActivityProvider(val fragment: MfaFragment, val kind: Int) : () -> DialogHolder {
    override fun invoke(): DialogHolder {
        when (kind) {
            0 -> return DialogHolder(fragment.activity as AppCompatActivity)
            else -> return DialogHolder(fragment.activity as AppCompatActivity)
        }
    }
}
