/*
 * The hour column of the guest Wi-Fi validity picker: the hours from startHour to 23, each as the
 * guest_wifi_label_hour text.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.contrarywind.adapter.WheelAdapter
import com.volcengine.corplink.R

class HourWheelAdapter(val startHour: Int) : WheelAdapter<Any> {
    fun itemsCount(): Int = 24 - startHour

    override fun getItemsCount(): Int = itemsCount()

    override fun getItem(index: Int): Any =
        TopGoApplication.instance.getString(R.string.guest_wifi_label_hour, (startHour + index).toString())

    override fun indexOf(o: Any?): Int = (0 until itemsCount()).firstOrNull { getItem(it) == o } ?: -1
}
