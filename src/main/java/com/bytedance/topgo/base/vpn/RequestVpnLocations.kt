/*
 * Fetches the VPN location list from the API and returns the typed response.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse

suspend fun VpnManagerImpl.requestVpnLocations(): BaseResponse<List<VpnLocationBean.VpnDotBean>> =
    api.getVpnList()
