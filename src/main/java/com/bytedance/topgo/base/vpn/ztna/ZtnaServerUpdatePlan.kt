/*
 * The servers a start or runtime sync pushes to the engine: the user's node choice, the server it
 * matched, the list to push, whether the choice was invalid, whether the whole list is pushed
 * (automatic or invalid choice) and how many servers that is.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerItemBean
import com.bytedance.topgo.bean.ZtnaServerListBean

data class ZtnaServerUpdatePlan(
    val selectedNode: ZtnaSelectedNode,
    val selectedServer: ZtnaServerItemBean?,
    val serversForUpdate: ZtnaServerListBean,
    val selectionInvalid: Boolean,
    val usesFullList: Boolean,
    val appliedServerCount: Int,
)
