/*
 * The device's advertising id (OAID) from the system id provider, where the system has one
 * (property persist.sys.identifierid.supported = 1). TopGoUtils.getOaid reads oaid, starts load and
 * registers one OaidObserver for later changes.
 */
package unnamed

import android.content.Context
import android.net.Uri

object OaidHelper {
    lateinit var appContext: Context

    val instance: OaidHelper get() = this

    @Volatile
    var supported: Boolean = false

    @Volatile
    var oaid: String? = null

    var observer: OaidObserver? = null

    @JvmStatic
    fun get(context: Context): OaidHelper {
        if (!::appContext.isInitialized) {
            appContext = context.applicationContext
            supported = "1" == TopGoUtils.getSystemProperty("persist.sys.identifierid.supported")
        }
        return this
    }

    /** Reads the id in the background; type 0 is the OAID. */
    @JvmStatic
    fun load(type: Int) {
        if (type != 0) return
        TimeoutScheduler.execute {
            try {
                appContext.contentResolver.query(Uri.parse(OAID_URI), null, null, null, null)?.use { cursor ->
                    if (cursor.moveToNext()) {
                        val column = cursor.getColumnIndex("value")
                        if (column >= 0) {
                            oaid = cursor.getString(column)
                        }
                    }
                }
            } catch (e: Exception) {
                SdkUtils.logError("OaidHelper", "oaid query failed", e)
            }
        }
    }

    private const val OAID_URI = "content://com.vivo.vms.IdProvider/IdentifierId/OAID"
}
