/*
 * The home VPN card's switch: the user's toggle goes to HomeFragment.handleVpnToggle.
 */
package unnamed

import android.widget.CompoundButton
import com.bytedance.topgo.fragment.HomeFragment

class VpnSwitchListener(val fragment: HomeFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        fragment.handleVpnToggle(isChecked)
    }
}
