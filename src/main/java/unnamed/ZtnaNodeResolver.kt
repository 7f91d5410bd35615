/*
 * Matches a saved gateway node choice against the node list: the stable id when the list holds
 * it, else "auto".
 */
package unnamed

import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeUiModel

object ZtnaNodeResolver {
    fun resolveStableId(stableId: String?, nodes: List<ZtnaNodeUiModel>): String =
        if (stableId != null && nodes.any { it.stableId == stableId }) stableId else ZtnaNodeUiModel.AUTO_STABLE_ID
}
