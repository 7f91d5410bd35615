/*
 * The VPN card chart's one-second slide: when it ends and the VPN is still connected (and the
 * view still there), the next sample is drawn.
 */
package unnamed

import android.view.animation.Animation
import com.bytedance.topgo.fragment.HomeFragment

class VpnAnimationListener(val fragment: HomeFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        if (fragment.vpnConnected && fragment.view != null) {
            fragment.animateSpeedChart()
        }
    }
}
