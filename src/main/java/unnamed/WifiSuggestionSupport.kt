/*
 * Whether this system takes Wi-Fi network suggestions through its "add networks" screen (API 30+).
 */
package unnamed

import android.os.Build

object WifiSuggestionSupport {
    /** Throws UnsupportedOperationException below API 30. */
    @JvmStatic
    fun checkAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            throw UnsupportedOperationException("no add-networks screen before API 30")
        }
    }
}
