/*
 * Combines network info, the setting, server list, traffic config, a server update plan and a JWT
 * string into one immutable value; only the setting is nullable.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.bean.ZtnaTrafficConfigBean

data class PreparedStartConfig(
    val network: StartNetworkInfo,
    val setting: ZtnaSettingBean?,
    val serverList: ZtnaServerListBean,
    val serverUpdatePlan: ZtnaServerUpdatePlan,
    val trafficConfig: ZtnaTrafficConfigBean,
    val jwt: String,
)
