/*
 * The sort key of a list row (kind 8: a gateway node of the settings page): "auto" first, then
 * nodes that answered by delay, then nodes not tested yet or still testing, then nodes that timed
 * out or failed.
 */
package unnamed

import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeTestState
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeUiModel

class SortKeySelector(private val kind: Int) : (Any?) -> Comparable<*>? {
    override fun invoke(item: Any?): Comparable<*>? {
        val node = item as ZtnaNodeUiModel
        if (node.isAuto) return Long.MIN_VALUE
        return when (node.testState) {
            ZtnaNodeTestState.SUCCESS -> node.delayMs
            ZtnaNodeTestState.TIMEOUT, ZtnaNodeTestState.FAILED -> Long.MAX_VALUE
            else -> Long.MAX_VALUE - 1
        }
    }
}
