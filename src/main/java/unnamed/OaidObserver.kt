/*
 * Watches the system id provider: a change reloads the id of its type through the helper.
 */
package unnamed

import android.database.ContentObserver
import android.os.Handler

class OaidObserver(handler: Handler?) : ContentObserver(handler) {
    var helper: OaidHelper? = null
    var type: Int = 0

    override fun onChange(selfChange: Boolean) {
        helper?.load(type)
    }
}
