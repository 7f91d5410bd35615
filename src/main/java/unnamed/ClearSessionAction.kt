/*
 * Clears the stored session, then announces that on the default EventBus.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

class ClearSessionAction {
    suspend operator fun invoke() {
        AppSessionHolder.instance.session.clear()
        EventBus.getDefault().post(SessionClearedEvent())
    }
}
