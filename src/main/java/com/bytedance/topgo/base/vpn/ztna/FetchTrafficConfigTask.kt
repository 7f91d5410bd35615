/*
 * Adapts fetchTrafficConfig to take a StartNetworkInfo. It passes that object's DNS list, IP list
 * and SSID as separate arguments and returns the fetch result unchanged.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaTrafficConfigBean
import com.bytedance.topgo.source.ZtnaApi

internal suspend fun ZtnaConfigFetcher.fetchTrafficConfigTask(
    api: ZtnaApi,
    network: StartNetworkInfo,
): ZtnaFetchResult<ZtnaTrafficConfigBean> {
    return fetchTrafficConfig(
        api = api,
        dnsNameList = network.dnsList,
        ipList = network.ipList,
        ssid = network.ssid,
    )
}
