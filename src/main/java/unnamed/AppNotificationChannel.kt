/*
 * The app's notification channels (API 26+) other than the VPN connection channel.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

enum class AppNotificationChannel(private val id: String, private val title: String, private val importance: Int) {
    DEFAULT("default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);

    val channel: NotificationChannel
        @RequiresApi(Build.VERSION_CODES.O)
        get() = NotificationChannel(id, title, importance)
}
