/*
 * Formats a duration in milliseconds as HH:mm:ss; hours keep counting past 24 and a negative
 * duration counts as zero. Example: 3_725_000 gives "01:02:05".
 */
package unnamed

import java.util.Locale

object DurationFormatter {
    @JvmStatic
    fun format(durationMs: Long): String {
        val seconds = durationMs.coerceAtLeast(0L) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}
