/*
 * Reads the cached VPN location list response through the shared JSON codec and returns it with
 * its generic type intact, or null when there is no codec instance.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse
import com.google.gson.reflect.TypeToken
import unnamed.ResponseCache
import unnamed.HashUtils

// Cached response is stored under the lowercased MD5 of the request path
suspend fun loadCachedVpnLocations(): BaseResponse<List<VpnLocationBean.VpnDotBean>>? = HashUtils.getStringMd5("/api/vpn/list")
    .lowercase()
    .let {
        // A missing entry gives null, and the anonymous TypeToken keeps the nested list type for
        // parsing.
        ResponseCache.getInstance().get(
            it,
            object : TypeToken<BaseResponse<List<VpnLocationBean.VpnDotBean>>>() {}.type
        ) as BaseResponse<List<VpnLocationBean.VpnDotBean>>?
    }
