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

    /** The "Auto" row the settings page always offers: the engine picks the node. */
    fun autoNode(): ZtnaNodeUiModel = ZtnaNodeUiModel(
        stableId = ZtnaNodeUiModel.AUTO_STABLE_ID,
        serverId = 0,
        displayName = ZtnaSelectedNode.AUTO.nodeName,
        address = "",
        resolvedAddressIp = "",
        internalIp = "",
        port = 0,
        visible = true,
        delayMs = 0L,
        testState = ZtnaNodeTestState.NOT_TESTED,
        raw = ZtnaServerItemBean(),
    )

    /** The list row id of a saved choice: "auto" for the automatic choice, else the server id. */
    fun stableIdOf(selected: ZtnaSelectedNode?): String =
        if (selected == null || selected.isAuto) ZtnaNodeUiModel.AUTO_STABLE_ID else selected.serverId.toString()
}
