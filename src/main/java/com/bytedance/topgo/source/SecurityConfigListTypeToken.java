/*
 * Gson type of the security-check config (/api/security/config), read back from the response cache.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.bean.SecurityConfig;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class SecurityConfigListTypeToken extends TypeToken<BaseResponse<List<SecurityConfig>>> {
}
