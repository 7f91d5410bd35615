/*
 * Runs fetchServerListTask inside timedFetch, so that a server-list request with the given api and
 * network info yields a TimedZtnaFetch instead of a plain result.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.source.ZtnaApi

private suspend fun ZtnaConfigFetcher.fetchServerListTimed(
    api: ZtnaApi,
    network: StartNetworkInfo,
): TimedZtnaFetch<ZtnaServerListBean> {
    return timedFetch {
        fetchServerListTask(
            api = api,
            network = network,
        )
    }
}
