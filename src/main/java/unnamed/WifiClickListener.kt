/*
 * Handles clicks on the guest Wi-Fi screen that has no info. Kind 0 applies for guest Wi-Fi
 * through the view model, and any other kind opens the scan deep link.
 */
package unnamed

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.fragment.GuestWifiNoInfoFragment
import com.bytedance.topgo.viewmodel.GuestWifiViewModel

final class WifiClickListener(
    private val fragment: GuestWifiNoInfoFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                ViewModelProvider(fragment.requireActivity()).get(GuestWifiViewModel::class.java).applyGuestWifi(null, null, null, 2)
            }
            else -> {
                // A fragment's activity is null when the fragment is not attached, so the click is
                // dropped in that case.
                val activity: FragmentActivity? = fragment.activity
                if (activity != null) {
                    DeepLinkRouter.openLink(activity, "corplink://scan")
                }
            }
        }
    }
}
