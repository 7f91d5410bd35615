/*
 * Turns several two-argument comparison functions into a single Comparator and picks one by kind,
 * passing target as their first argument.
 */
package unnamed

import com.bytedance.topgo.activity.CastActivateActivity
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel
import kotlin.jvm.internal.Ref

class BoundComparator(val target: Any?, val kind: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        // Each branch casts target to a fixed type, so a target that does not match its kind
        // throws ClassCastException; an unknown kind calls target directly and converts its
        // numeric result to Int.
        return when (kind) {
            0 -> CastActivateActivity.invokeBuildingComparator(target as LogSink, first, second)
            1 -> CastActivateActivity.invokeRoomComparator(target as LogSink, first, second)
            2 -> throw UnsupportedOperationException(
                "credentials Cbor lambda")

            3 -> SecurityConfigViewModel.invokeComparator(target as LogSink, first, second)
            else -> ((target as LogSink)(first, second) as Number).toInt()
        }
    }
}
