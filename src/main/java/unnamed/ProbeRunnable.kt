/*
 * An R8-merged Runnable. Kind 14: hides HomeFragment's feedback bubble (posted 15 s after it
 * shows). Other kinds (HostReachabilityCheck's 27) add their branch here.
 */
package unnamed

import com.bytedance.topgo.fragment.HomeFragment

class ProbeRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            14 -> (target as HomeFragment).dismissFeedbackPopup()
        }
    }
}
