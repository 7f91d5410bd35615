/*
 * The guest Wi-Fi validity picker: day, hour and minute wheels from the start time (now) to the
 * end day. The day wheel lists the days (DateRangeAdapter), the hour wheel starts at the start hour
 * on the start day and at 0 on later days (HourWheelAdapter), the minute wheel offers 30 or 00/30
 * (GuestWifiMinuteAdapter). Each selection (WheelSelectListener) stores the value and tells
 * callback.
 */
package unnamed

import java.util.Calendar

class TimePickerController(
    @JvmField val mBinding: TimePickerBinding,
    start: Calendar,
    end: Calendar,
    hasHalfHour: Boolean,
    @JvmField var callback: Runnable?,
) {
    /** Log tag (DelegatingCallback's picker listener logs it). */
    @JvmField
    val tag = "TimePickerController"

    val startYear: Int = start.get(Calendar.YEAR)
    val startMonth: Int = start.get(Calendar.MONTH)
    val startDay: Int = start.get(Calendar.DAY_OF_MONTH)
    val startHour: Int = start.get(Calendar.HOUR_OF_DAY)
    var selectedMonth: Int = startMonth
    var selectedDay: Int = startDay
    var selectedHour: Int = startHour
    var selectedMinute: Int = if (hasHalfHour) 0 else 30

    init {
        mBinding.dayWheel.setAdapter(DateRangeAdapter(start, end) as com.contrarywind.adapter.WheelAdapter<*>)
        mBinding.minuteWheel.setAdapter(GuestWifiMinuteAdapter(hasHalfHour) as com.contrarywind.adapter.WheelAdapter<*>)
        updateHours(startHour)
        mBinding.dayWheel.setOnItemSelectedListener(WheelSelectListener(this, WheelSelectListener.DAY))
        mBinding.hourWheel.setOnItemSelectedListener(WheelSelectListener(this, WheelSelectListener.HOUR))
        mBinding.minuteWheel.setOnItemSelectedListener(WheelSelectListener(this, 2))
    }

    /** The hour wheel from fromHour; the selection moves to its first hour. */
    fun updateHours(fromHour: Int) {
        mBinding.hourWheel.setAdapter(HourWheelAdapter(fromHour))
        selectedHour = fromHour
    }

    /** Redraws the wheels after a selection changed what they show. */
    fun refreshWheels() {
        mBinding.dayWheel.invalidate()
        mBinding.hourWheel.invalidate()
        mBinding.minuteWheel.invalidate()
    }

    /** The chosen end time. */
    fun selectedTime(): Calendar = Calendar.getInstance().apply {
        set(Calendar.YEAR, if (selectedMonth < startMonth) startYear + 1 else startYear)
        set(Calendar.MONTH, selectedMonth)
        set(Calendar.DAY_OF_MONTH, selectedDay)
        set(Calendar.HOUR_OF_DAY, selectedHour)
        set(Calendar.MINUTE, selectedMinute)
        set(Calendar.SECOND, 0)
    }
}
