/*
 * Kotlin names for the ZTNA helpers written as Java file classes (ZtnaFetchResultKt,
 * ZtnaConfigFetcherKt, ZtnaTunRoutesKt, ZtnaRuntimeSyncWorkerKt, ZtnaCommunicateKt), so Kotlin
 * callers reach them as the top-level functions and extension members they call.
 */
@file:JvmName("ZtnaJavaHelpers")

package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaConnStatusBean
import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.network.BaseResponse

fun <T> networkErrorFetchResult(code: Int, message: String): ZtnaFetchResult<T> =
    ZtnaFetchResultKt.networkErrorFetchResult(code, message)

fun <T> BaseResponse<T>.toFetchResult(): ZtnaFetchResult<T> = ZtnaFetchResultKt.toFetchResult(this)

val ZtnaFetchResult<ZtnaConnStatusBean>.requiresDisconnect: Boolean
    get() = ZtnaConfigFetcherKt.getRequiresDisconnect(this)

internal fun buildZtnaExcludeRoutes(serverList: ZtnaServerListBean): List<ZtnaExcludeRoute> =
    ZtnaTunRoutesKt.buildZtnaExcludeRoutes(serverList)

fun List<String>.normalizeDnsServers(): List<String> = ZtnaRuntimeSyncWorkerKt.normalizeDnsServers(this)

fun <T> detachConnectionAtomically(lock: Any, current: () -> T?, clear: () -> Unit): T? =
    ZtnaCommunicateKt.detachConnectionAtomically(lock, current) { clear() }
