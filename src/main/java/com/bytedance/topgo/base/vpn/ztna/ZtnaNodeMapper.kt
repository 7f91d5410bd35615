/*
 * Rules for showing and choosing ZTNA server nodes. A server the server list marks invisible
 * (visible == 0) is neither shown nor chosen; a missing flag counts as visible. toUiModels turns the
 * visible servers into list rows (stable id = server id, name from name_i18n, else the address).
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerItemBean

object ZtnaNodeMapper {
    fun isVisible(server: ZtnaServerItemBean): Boolean = server.visible?.let { it != 0 } ?: true

    fun toUiModels(
        servers: List<ZtnaServerItemBean>,
        resolveIp: (String) -> String = { it },
    ): List<ZtnaNodeUiModel> = servers.filter { isVisible(it) }.map { server ->
        val name = server.nameI18n?.defaultName?.takeIf { it.isNotBlank() } ?: server.address
        ZtnaNodeUiModel(
            stableId = server.id.toString(),
            serverId = server.id,
            displayName = name,
            address = server.address,
            resolvedAddressIp = resolveIp(server.address),
            internalIp = server.internalIp.orEmpty(),
            port = server.port,
            visible = true,
            delayMs = 0L,
            testState = ZtnaNodeTestState.NOT_TESTED,
            raw = server,
        )
    }
}
