/*
 * A guest Wi-Fi page or dialog that hands out the guest view model it works with.
 */
package unnamed

import com.bytedance.topgo.viewmodel.GuestWifiViewModel

interface WifiFragmentHost {
    fun viewModel(): GuestWifiViewModel
}
