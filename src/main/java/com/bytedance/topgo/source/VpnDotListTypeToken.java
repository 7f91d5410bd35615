/*
 * Gson type of the VPN node list (/api/vpn/list), read back from the response cache.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class VpnDotListTypeToken extends TypeToken<BaseResponse<List<VpnLocationBean.VpnDotBean>>> {
}
