/*
 * Adapts fetchServerList to take a StartNetworkInfo. It passes that object's DNS list, IP list and
 * SSID as separate arguments and returns the fetch result unchanged.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.source.ZtnaApi

internal suspend fun ZtnaConfigFetcher.fetchServerListTask(
    api: ZtnaApi,
    network: StartNetworkInfo,
): ZtnaFetchResult<ZtnaServerListBean> {
    return fetchServerList(
        api = api,
        deviceIdList = network.dnsList,
        excludeServerIdList = network.ipList,
        ssid = network.ssid,
    )
}
