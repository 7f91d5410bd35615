/*
 * DpopRegistrationJsonAdapter's check of registration_notice.interval_seconds: a whole number that
 * fits an Int and is not negative.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopRegistrationJsonAdapter
import com.google.gson.JsonElement

class DpopIntervalCheck(private val adapter: DpopRegistrationJsonAdapter) : (JsonElement) -> Boolean {
    override fun invoke(element: JsonElement): Boolean =
        DpopRegistrationJsonAdapter.isNumericPrimitive(adapter, element) && element.asInt >= 0
}
