/*
 * Runs fetchTrafficConfigTask inside timedFetch, so that a traffic-config request with the given
 * api and network info yields a TimedZtnaFetch instead of a plain result.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaTrafficConfigBean
import com.bytedance.topgo.source.ZtnaApi

private suspend fun ZtnaConfigFetcher.fetchTrafficConfigTimed(
    api: ZtnaApi,
    network: StartNetworkInfo,
): TimedZtnaFetch<ZtnaTrafficConfigBean> {
    return timedFetch {
        fetchTrafficConfigTask(
            api = api,
            network = network,
        )
    }
}
