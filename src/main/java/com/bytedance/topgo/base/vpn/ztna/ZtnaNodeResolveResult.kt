/*
 * What ZtnaNodeSelector made of the user's node choice: the matching server (null for an automatic
 * or invalid choice), the list to hand the engine, and whether the choice no longer exists.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerItemBean
import com.bytedance.topgo.bean.ZtnaServerListBean

data class ZtnaNodeResolveResult(
    val selectedServer: ZtnaServerItemBean?,
    val serversForUpdate: ZtnaServerListBean,
    val selectionInvalid: Boolean,
)
