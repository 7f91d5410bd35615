/*
 * Supplies day labels for a date range, one item per day counted from startDate.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.volcengine.corplink.R
import java.util.Calendar
import com.contrarywind.adapter.WheelAdapter

class DateRangeAdapter(
    val startDate: Calendar,
    val endDate: Calendar
) : DateAdapterSource, WheelAdapter<Any> {
    override fun getCount(): Int {
        // Counts calendar days from startDate through endDate; for example, days 3 and 7 give 5 items.
        val day = startDate.clone() as Calendar
        var count = 1
        while (day[Calendar.YEAR] < endDate[Calendar.YEAR] ||
            (day[Calendar.YEAR] == endDate[Calendar.YEAR] &&
                    day[Calendar.DAY_OF_YEAR] < endDate[Calendar.DAY_OF_YEAR])
        ) {
            day.add(Calendar.DAY_OF_MONTH, 1)
            count++
        }
        return count
    }

    override fun getItem(index: Int): Any {
        val cloned = startDate.clone() as Calendar
        cloned.add(Calendar.DAY_OF_MONTH, index)
        // With a start on day 3, item 2 reads "5", then the day label, then the formatted date two
        // days after startDate.
        return cloned[Calendar.DAY_OF_MONTH].toString() +
                TopGoApplication.instance
                    .getString(R.string.guest_wifi_label_day) + DateFormatUtil.format(
            cloned
        )
    }

    /** The picker wheel's view of the days (WheelSelectListener's day wheel). */
    override fun getItemsCount(): Int = getCount()

    override fun indexOf(o: Any): Int = (0 until getCount()).firstOrNull { getItem(it) == o } ?: -1
}
