/*
 * Shows the upgrade download's notification (id, and the consumer that fills its builder) on the
 * "upgrade" channel; without the notification permission nothing is shown.
 */
package unnamed

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bytedance.topgo.TopGoApplication
import com.volcengine.corplink.R

object UiMessenger {
    private const val CHANNEL = "upgrade"

    @JvmStatic
    fun showNotification(id: Int, content: NotificationContentConsumer) {
        val context = TopGoApplication.instance
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.upgrade_ing)).build()
        )
        val builder = NotificationCompat.Builder(context, CHANNEL)
        content.accept(builder)
        try {
            manager.notify(id, builder.build())
        } catch (e: SecurityException) {
            SdkUtils.logError("UiMessenger", "no notification permission", e)
        }
    }
}
