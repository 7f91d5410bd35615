/*
 * Gson type of the lab list (/api/lab), read back from the response cache.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.bean.LabInfoBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class LabInfoListTypeToken extends TypeToken<BaseResponse<List<LabInfoBean>>> {
}
