/*
 * A two-argument function whose role kind picks: 2 the TGW diagnose check's logger (message,
 * throwable: logs the failure); 0, 1 and 3 the comparators BoundComparator wraps (0 buildings by
 * name, 1 rooms by name, 3 security check items by result, highest first).
 */
package unnamed

import com.bytedance.topgo.bean.CastBuildingBean
import com.bytedance.topgo.bean.CastRoomBean
import com.bytedance.topgo.bean.SecurityCheckItemBean

class LogSink(private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        0 -> (first as CastBuildingBean).buildingStr.compareTo((second as CastBuildingBean).buildingStr)
        1 -> (first as CastRoomBean).roomStr.compareTo((second as CastRoomBean).roomStr)
        2 -> SdkUtils.logError("TgwDiagnoseCheck", first as String?, second as Throwable?)
        else -> (second as SecurityCheckItemBean).result.compareTo((first as SecurityCheckItemBean).result)
    }
}
