/*
 * Gson type token that keeps the generic BaseResponse<ZtnaConnStatusBean> type available at
 * runtime for parsing.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaConnStatusBean
import com.bytedance.topgo.network.BaseResponse
import com.google.gson.reflect.TypeToken

private class ZtnaConnStatusTypeToken : TypeToken<BaseResponse<ZtnaConnStatusBean>>()
