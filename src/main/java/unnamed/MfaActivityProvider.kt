/*
 * Builds an ActivityViewModelFactory for the fragment's activity; every kind does the same, and the cast fails
 * unless the activity is an AppCompatActivity.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.topgo.fragment.MfaFragment

class MfaActivityProvider(val fragment: MfaFragment, val kind: Int) : () -> ActivityViewModelFactory {
    override fun invoke(): ActivityViewModelFactory {
        when (kind) {
            0 -> return ActivityViewModelFactory(fragment.activity as AppCompatActivity)
            else -> return ActivityViewModelFactory(fragment.activity as AppCompatActivity)
        }
    }
}
