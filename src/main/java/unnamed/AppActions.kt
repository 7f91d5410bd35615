/*
 * Starts the app again at its launcher screen (which sends the user on to activation or sign-in
 * for the state the app is now in); [clearTask] closes every open screen first.
 */
package unnamed

import android.content.Intent
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.SplashActivity

object AppActions {
    @JvmStatic
    fun relaunch(clearTask: Boolean) {
        val context = TopGoApplication.appContext
        val intent = Intent(context, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        context.startActivity(intent)
    }
}
