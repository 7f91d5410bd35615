/*
 * Hands a push device token on; kind 1 (the push SDK's register callback in CrashRecordHolder)
 * posts it as a sticky PushTokenEvent, which MainActivity reports to the server.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

class DeviceTokenTask(private val token: String, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            EventBus.getDefault().postSticky(PushTokenEvent(token))
        }
    }
}
