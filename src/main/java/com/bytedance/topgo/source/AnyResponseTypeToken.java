/*
 * Gson type of any stored response, read back as its raw JSON tree, read back from the response cache.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.network.BaseResponse;
import com.google.gson.reflect.TypeToken;

public final class AnyResponseTypeToken extends TypeToken<BaseResponse<Object>> {
}
