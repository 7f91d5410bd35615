/*
 * Rules for showing and choosing ZTNA server nodes. A server the server list marks invisible
 * (visible == 0) is neither shown nor chosen; a missing flag counts as visible.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerItemBean

object ZtnaNodeMapper {
    fun isVisible(server: ZtnaServerItemBean): Boolean = server.visible?.let { it != 0 } ?: true
}
