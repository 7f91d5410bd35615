/*
 * Gson type of the client settings (/api/setting), read back from the response cache.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.google.gson.reflect.TypeToken;

public final class VpnSettingTypeToken extends TypeToken<BaseResponse<VpnSettingBean>> {
}
