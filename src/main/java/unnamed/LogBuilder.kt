/*
 * Log-text helpers of the log sender: newBuilder starts a message, close shuts a stream quietly.
 */
package unnamed

import java.io.Closeable

object LogBuilder {
    @JvmStatic
    fun newBuilder(text: String?): StringBuilder = StringBuilder(text ?: "")

    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (_: Exception) {
        }
    }
}
