/*
 * An R8-merged Runnable. Kind 14: hides HomeFragment's feedback bubble (posted 15 s after it
 * shows). Kind 27: ends a HostReachabilityCheck's hop loop (posted 8 s after it starts). Other
 * kinds add their branch here.
 */
package unnamed

import com.bytedance.topgo.fragment.HomeFragment

class ProbeRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            14 -> (target as HomeFragment).dismissFeedbackPopup()
            27 -> (target as HostReachabilityCheck).cancelled = true
        }
    }
}
