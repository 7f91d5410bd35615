/*
 * Where ZtnaConfigFetcher keeps the last good server list, so a failed fetch can still start.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerListBean

interface ZtnaServerListCacheStore {
    fun loadServerList(): ZtnaServerListBean?

    fun saveServerList(serverList: ZtnaServerListBean)
}
