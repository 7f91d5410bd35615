/*
 * Formats a time in milliseconds with a SimpleDateFormat pattern in the device's locale and
 * time zone (e.g. 1700000000000 with "MM-dd HH:mm").
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatUtil {
    @JvmStatic
    fun format(timeMs: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMs))

    /** A day of a date wheel (DateRangeAdapter): its weekday in the device's language, e.g. "Mon". */
    @JvmStatic
    fun format(day: java.util.Calendar): String = SimpleDateFormat("EEE", Locale.getDefault()).format(day.time)
}
