/*
 * Forwards each JsonElement to DpopRegistrationJsonAdapter.integer, so the adapter can be used
 * wherever a (JsonElement) -> Boolean is expected.
 */
package unnamed

import com.bytedance.topgo.base.dpop.DpopRegistrationJsonAdapter
import com.google.gson.JsonElement

class DpopIntegerReference(private val adapter: DpopRegistrationJsonAdapter): (JsonElement) -> Boolean {
    override fun invoke(p0: JsonElement): Boolean {
        return DpopRegistrationJsonAdapter.isNumericPrimitive(adapter, p0)
    }
}
