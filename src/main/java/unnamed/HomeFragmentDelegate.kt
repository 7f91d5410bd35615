/*
 * Two functions HomeFragment hands out: kind 0 makes the factory of its activity-scoped
 * MfaViewModel, kind 1 is the notice strip's ZTNA "reconnect" (connects from the VPN card).
 * The result type is the one the caller asks for.
 */
package unnamed

import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.fragment.HomeFragment

class HomeFragmentDelegate<T>(val fragment: HomeFragment, val kind: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        0 -> ActivityViewModelFactory(fragment.requireActivity()) as ViewModelProvider.Factory
        else -> fragment.connectVpnFromCard(null)
    } as T
}
