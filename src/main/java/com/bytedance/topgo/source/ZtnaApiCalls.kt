/*
 * Suspend forms of ZtnaApi's calls. The interface is declared in Java with an explicit
 * Continuation parameter, which Kotlin does not treat as a suspend function; these extensions pass
 * the caller's continuation to it, so Kotlin code calls api.getZtnaSetting() as usual.
 */
package com.bytedance.topgo.source

import com.bytedance.topgo.bean.ZtnaApplicationListBean
import com.bytedance.topgo.bean.ZtnaConnStatusBean
import com.bytedance.topgo.bean.ZtnaConnUpdateBean
import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.bean.ZtnaTrafficConfigBean
import com.bytedance.topgo.network.BaseResponse
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun ZtnaApi.getZtnaServerList(deviceDnsFingerprintHash: String?, deviceIpFingerprintHash: String?, deviceSsidFingerprintHash: String?): BaseResponse<ZtnaServerListBean> =
    suspendCoroutineUninterceptedOrReturn { getZtnaServerList(deviceDnsFingerprintHash, deviceIpFingerprintHash, deviceSsidFingerprintHash, it) }

suspend fun ZtnaApi.getZtnaApplications(): BaseResponse<ZtnaApplicationListBean> =
    suspendCoroutineUninterceptedOrReturn { getZtnaApplications(it) }

suspend fun ZtnaApi.updateZtnaConn(ztnaConnUpdateBean: ZtnaConnUpdateBean): BaseResponse<Any> =
    suspendCoroutineUninterceptedOrReturn { updateZtnaConn(ztnaConnUpdateBean, it) }

suspend fun ZtnaApi.getZtnaSetting(): BaseResponse<ZtnaSettingBean> =
    suspendCoroutineUninterceptedOrReturn { getZtnaSetting(it) }

suspend fun ZtnaApi.getZtnaConnStatus(): BaseResponse<ZtnaConnStatusBean> =
    suspendCoroutineUninterceptedOrReturn { getZtnaConnStatus(it) }

suspend fun ZtnaApi.getZtnaTrafficConfig(deviceDnsFingerprintHash: String?, deviceIpFingerprintHash: String?, deviceSsidFingerprintHash: String?): BaseResponse<ZtnaTrafficConfigBean> =
    suspendCoroutineUninterceptedOrReturn { getZtnaTrafficConfig(deviceDnsFingerprintHash, deviceIpFingerprintHash, deviceSsidFingerprintHash, it) }
