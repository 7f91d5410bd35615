/*
 * Forwards the setting request to fetchSetting with the given api and returns its result
 * unchanged.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.source.ZtnaApi

private suspend fun ZtnaConfigFetcher.fetchSettingTask(
    api: ZtnaApi,
): ZtnaFetchResult<ZtnaSettingBean> {
    return fetchSetting(api)
}
