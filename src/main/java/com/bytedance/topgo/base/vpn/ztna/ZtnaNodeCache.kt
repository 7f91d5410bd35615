/*
 * Server-list cache in the multi-process MMKV store "ztna_node_cache", as JSON.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.ZtnaServerListBean
import com.tencent.mmkv.MMKV

class ZtnaNodeCache : ZtnaServerListCacheStore {
    /**
     * The store is looked up by id on every access, in multi-process mode, so every process
     * opening "ztna_node_cache" shares one list.
     */
    private val store: MMKV
        get() = MMKV.mmkvWithID("ztna_node_cache", MMKV.MULTI_PROCESS_MODE)

    override fun loadServerList(): ZtnaServerListBean? {
        val json = store.decodeString(KEY_SERVER_LIST, null) ?: return null
        // A missing key or JSON that Gson cannot parse both give null, so callers see no cache
        // rather than an exception.
        return runCatching { TopGoApplication.getGson().fromJson(json, ZtnaServerListBean::class.java) }.getOrNull()
    }

    override fun saveServerList(serverList: ZtnaServerListBean) {
        // Each save replaces the whole stored list.
        store.encode(KEY_SERVER_LIST, TopGoApplication.getGson().toJson(serverList))
    }

    private companion object {
        const val KEY_SERVER_LIST = "server_list"
    }
}
