/*
 * Internal, immutable bundle of the setting, server list and traffic config; only the setting may
 * be null, the other two are required.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.bean.ZtnaTrafficConfigBean

internal data class FetchedStartConfig(
    val setting: ZtnaSettingBean?,
    val serverList: ZtnaServerListBean,
    val trafficConfig: ZtnaTrafficConfigBean,
)
