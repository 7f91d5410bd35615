/*
 * The ZTNA node list and the user's node choice for ZtnaNodeViewModel. Nodes come from the server
 * list (ZtnaConfigFetcher, which also keeps the last good list in ZtnaNodeCache) fetched with the
 * current network's DNS list, internal IP and SSID; the choice lives in ZtnaUserPreference.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerListBean
import unnamed.AddressUtils

class ZtnaNodeRepository(
    private val cache: ZtnaServerListCacheStore = ZtnaNodeCache(),
    private val fetcher: ZtnaConfigFetcher = ZtnaConfigFetcher(cache),
    private val preference: ZtnaUserPreference = ZtnaUserPreference(),
) {
    /** nodes is empty when the fetch gave no list; error is the failed fetch result, else null. */
    data class RefreshResult(val nodes: List<ZtnaNodeUiModel>, val error: ZtnaFetchResult<*>?)

    fun getCachedNodes(): List<ZtnaNodeUiModel> = cache.loadServerList()?.let { toNodes(it) } ?: emptyList()

    suspend fun refreshNodes(): RefreshResult {
        val result = fetcher.fetchServerList(
            ZtnaNodeRepositoryKt.getCurrentDnsList(),
            listOf(ZtnaNodeRepositoryKt.getCurrentInternalIp()),
            ZtnaNodeRepositoryKt.getCurrentSsid(),
        )
        val nodes = result.data?.let { toNodes(it) } ?: emptyList()
        return RefreshResult(nodes, if (result.isSuccess) null else result)
    }

    fun getSelectedNode(): ZtnaSelectedNode = preference.getSelectedNode()

    fun saveSelectedNode(node: ZtnaNodeUiModel) {
        preference.saveSelectedNode(
            if (node.isAuto) ZtnaSelectedNode.AUTO else ZtnaSelectedNode(node.serverId, node.displayName)
        )
    }

    private fun toNodes(list: ZtnaServerListBean): List<ZtnaNodeUiModel> =
        ZtnaNodeMapper.toUiModels(list.ztnaServers) { host -> resolveIp(host.trim()) }

    // A host name is looked up on the physical network; a failed lookup leaves the IP blank, which
    // the speed tester reports as a timeout.
    private fun resolveIp(host: String): String {
        if (host.isEmpty() || AddressUtils.prefixLength(host) != 0) return host
        return runCatching { ZtnaServerAddressResolver.resolve(host).firstOrNull()?.hostAddress }.getOrNull() ?: ""
    }
}
