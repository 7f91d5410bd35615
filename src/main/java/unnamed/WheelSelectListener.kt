/*
 * Maps a selection on one of the picker's day, hour or minute wheels to a value, chosen by kind.
 * Each branch reads its wheel's adapter to turn the list index into a value, stores it on the
 * shared picker and notifies the picker callback. The day and hour branches then call
 * refreshWheels on the picker; the minute branch stores only the minute.
 */
package unnamed

import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import java.util.Calendar

/**
 * TimePickerController 中日、时、分三个 [WheelView] 的选中监听，按 kind 分发：
 * DAY=0 / HOUR=1 / 其他为分钟。
 */
class WheelSelectListener(
    private val picker: TimePickerController,
    private val kind: Int,
) : OnItemSelectedListener {

    override fun onItemSelected(index: Int) {
        when (kind) {
            DAY -> {
                val p = picker
                val adapter = p.mBinding.dayWheel.adapter as DateRangeAdapter
                // The start calendar is cloned so that adding the offset never moves the adapter's
                // own start date. For example, index 3 counted from the 30th of a 31-day month
                // gives day 2 of the next month.
                val calendar = adapter.startDate.clone() as Calendar
                calendar.add(Calendar.DAY_OF_MONTH, index)
                p.selectedMonth = calendar.get(Calendar.MONTH)
                p.selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
                SdkUtils.notifyCallback(p.callback)
                // 选中的是起始日期时，小时从起始小时开始
                if (p.startMonth == p.selectedMonth && p.selectedDay == p.startDay) {
                    // Only the start day passes the start hour; every later day passes 0.
                    p.updateHours(p.startHour)
                } else {
                    p.updateHours(0)
                }
                p.refreshWheels()
            }
            HOUR -> {
                val p = picker
                val adapter = p.mBinding.hourWheel.adapter as HourWheelAdapter
                // Hours wrap past midnight, so start hour 22 with index 3 gives 25 % 24 = 1.
                p.selectedHour = if (index >= 0 && index < adapter.itemsCount()) {
                    (adapter.startHour + index) % 24
                } else {
                    1
                }
                SdkUtils.notifyCallback(p.callback)
                p.refreshWheels()
            }
            else -> {
                val p = picker
                val adapter = p.mBinding.minuteWheel.adapter as GuestWifiMinuteAdapter
                p.selectedMinute = if (adapter.hasHalfHour) {
                    // When the half-hour entry is present, index 1 maps to 30 and every other
                    // index maps to 0.
                    when (index) {
                        1 -> 30
                        else -> 0
                    }
                } else {
                    30
                }
                SdkUtils.notifyCallback(p.callback)
            }
        }
    }

    companion object {
        const val DAY = 0
        const val HOUR = 1
    }
}
