/*
 * Fetches the gateway setting, server list and traffic configuration over the injected or
 * singleton API and turns every outcome into a ZtnaFetchResult or start result with a numeric
 * code. Failures never escape as exceptions, except coroutine cancellation, which is always
 * rethrown. Server-list fetches read and write a local cache, so a failed request can still yield
 * the last good list. fetchStartupConfig runs the three fetches concurrently and aborts on the
 * first invalid result. The connection-status methods query and report disconnect state and update
 * ZtnaConnectionNoticeState.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaConnStatusBean
import com.bytedance.topgo.bean.ZtnaConnUpdateBean
import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.bean.ZtnaStartResult
import com.bytedance.topgo.bean.ZtnaTrafficConfigBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.source.ZtnaApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.selects.select
import retrofit2.HttpException
import java.lang.reflect.Type
import unnamed.SdkUtils

/**
 * The cache store and both log sinks are constructor parameters with defaults, so they can be
 * replaced. The API is not a parameter; callers pass it through the internal overloads instead.
 */
class ZtnaConfigFetcher(
    private val serverListCache: ZtnaServerListCacheStore = ZtnaNodeCache(),
    private val logInfo: (String) -> Unit = { SdkUtils.logInfo(TAG, it) },
    private val logError: (String, Throwable?) -> Unit = { message, throwable ->
        SdkUtils.logError(TAG, message, throwable)
    }
) {
    companion object {
        private const val TAG = "ZtnaConfigFetcher"
        private val gson = Gson()
        /**
         * Generic arguments are erased at runtime, so Gson needs this captured Type to build the
         * nested ZtnaServerListBean inside BaseResponse.
         */
        private val serverListResponseType: Type =
            object : TypeToken<BaseResponse<ZtnaServerListBean>>() {}.type
    }

    // The getter reads the singleton on every access, so each call uses whatever service
    // ZtnaRequest holds at that moment.
    private val api: ZtnaApi
            get() = ZtnaRequest.getInstance().getService()

    fun buildSettingJson(setting: ZtnaSettingBean): String = gson.toJson(setting)

    // The public overloads only supply the default api and delegate to the internal versions that
    // take one.
    suspend fun fetchSetting(): ZtnaFetchResult<ZtnaSettingBean> =
        fetchSetting(api)

    internal suspend fun fetchSetting(api: ZtnaApi): ZtnaFetchResult<ZtnaSettingBean> {
        return try {
            val response = api.getZtnaSetting()
            val result = response.toFetchResult()
            val setting = response.data
            val speedTest = setting?.speedTest
            if (response.code == 0) {
                logInfo(" (ztna) [ZTNA] fetchSetting ok, speedTestEnable=${speedTest?.enable}, speedTestInterval=${speedTest?.interval}")
            } else {
                logError(" (ztna) [ZTNA] fetchSetting failed: code=${response.code} msg=${response.message}", null)
            }
            result
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logError(" (ztna) [ZTNA] fetchSetting error", exception)
            val message = exception.message ?: "fetchSetting error"
            // An HTTP status is folded into the code, so a 404 becomes 404 + 21020000 = 21020404.
            // Any other exception maps to the fixed 21021001.
            if (exception is HttpException) {
                networkErrorFetchResult(exception.code() + 21020000, message)
            } else {
                networkErrorFetchResult(21021001, message)
            }
        }
    }

    private fun loadCachedServerListOr(
        result: ZtnaFetchResult<ZtnaServerListBean>
    ): ZtnaFetchResult<ZtnaServerListBean> {
        // The cache is only used when it holds a positive total and at least one server. In every
        // other case the given error result is returned unchanged.
        val cachedServerList = serverListCache.loadServerList()
        if (cachedServerList != null &&
            cachedServerList.total > 0 &&
            cachedServerList.ztnaServers.isNotEmpty()
        ) {
            logInfo(
                " (ztna) [ZTNA] fetchServerList fallback to cache, " +
                        "total=${cachedServerList.total}, servers=${cachedServerList.ztnaServers.size}"
            )
            // Code 0 makes the fallback look like a success to callers. Only the message tells it
            // came from the cache.
            return ZtnaFetchResult(cachedServerList, 0, "server list cache fallback")
        }
        return result
    }

    private fun parseServerListBusinessError(
        exception: HttpException
    ): ZtnaFetchResult<ZtnaServerListBean>? = runCatching {
        // Because runCatching is inline, these returns exit the whole function with null. Any
        // parse exception also ends up as null via getOrNull.
        val errorBody = exception.response()?.errorBody() ?: return null
        val response = gson.fromJson<BaseResponse<ZtnaServerListBean>>(
            errorBody.string(),
            serverListResponseType
        ) ?: return null
        // An error body that still says code 0 carries no business error, so the caller falls
        // through to the cache or the network-error path.
        if (response.code == 0) null else response.toFetchResult()
    }.getOrNull()

    // Only a non-empty list is stored, so a successful but empty response never overwrites a good
    // cached list.
    private fun saveServerListCacheIfValid(data: ZtnaServerListBean?) {
        if (data == null ||
            data.total <= 0 ||
            data.ztnaServers.isEmpty()
        ) {
            return
        }
        serverListCache.saveServerList(data)
        logInfo(
            " (ztna) [ZTNA] server list cache saved, " +
                    "total=${data.total}, servers=${data.ztnaServers.size}"
        )
    }

    suspend fun fetchServerList(
        deviceIdList: List<String>,
        excludeServerIdList: List<String>,
        ssid: String?
    ): ZtnaFetchResult<ZtnaServerListBean> = fetchServerList(api, deviceIdList, excludeServerIdList, ssid)

    internal suspend fun fetchServerList(
        api: ZtnaApi,
        deviceIdList: List<String> = emptyList(),
        excludeServerIdList: List<String> = emptyList(),
        ssid: String? = null
    ): ZtnaFetchResult<ZtnaServerListBean> =
        try {
            // Blank ids are dropped before joining: ["a", " ", "b"] gives "a,b". A list that is
            // empty or all blank gives null, not an empty string.
            val deviceIdCsv = deviceIdList.filter { it.isNotBlank() }.joinToString(",").takeIf { it.isNotBlank() }
            val excludeCsv = excludeServerIdList.filter { it.isNotBlank() }.joinToString(",").takeIf { it.isNotBlank() }
            val response = api.getZtnaServerList(deviceIdCsv, excludeCsv, ssid)
            val result = response.toFetchResult()
            logInfo(" (ztna) fetchServerList resp=${gson.toJson(result)}")
            if (response.code == 0) {
                logInfo(" (ztna) [ZTNA] fetchServerList ok, total=${response.data?.total ?: -1}")
                saveServerListCacheIfValid(response.data)
            } else {
                logError(" (ztna) fetchServerList failed: code=${response.code} msg=${response.message}", null)
            }
            result
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logError(" (ztna) fetchServerList error", exception)
            val message = exception.message ?: "fetchServerList error"
            if (exception is HttpException) {
                // The order of precedence is a business error from the error body, then the cached
                // list, then a network error built from the HTTP status.
                parseServerListBusinessError(exception)?.let { return it }
                loadCachedServerListOr(
                    networkErrorFetchResult(exception.code() + 21020000, message)
                )
            } else {
                // Non-HTTP failures, such as IO errors, also fall back to the cache before
                // reporting 21021001.
                loadCachedServerListOr(
                    networkErrorFetchResult(21021001, message)
                )
            }
        }

    // The three fetches run as children of one scope. Server list and traffic config are required
    // and must pass validation. A missing or failed setting only becomes null in the result. The
    // recorder receives the duration of each required fetch.
    internal suspend fun fetchStartupConfig(
        api: ZtnaApi,
        network: StartNetworkInfo,
        recorder: ZtnaPhaseRecorder
    ): ZtnaPreparationResult<FetchedStartConfig> = coroutineScope {
        // UNDISPATCHED runs each block on the calling thread up to its first suspension, so all
        // three requests are issued in this order before select starts waiting.
        val settingDeferred = async(start = CoroutineStart.UNDISPATCHED) { fetchSetting(api) }
        val serverListDeferred = async(start = CoroutineStart.UNDISPATCHED) {
            timedFetch { fetchServerList(api, emptyList(), emptyList(), network.ssid) }
        }
        val trafficConfigDeferred = async(start = CoroutineStart.UNDISPATCHED) {
            timedFetch { fetchTrafficConfig(api, emptyList(), emptyList(), network.ssid) }
        }
        // Fail fast on whichever of server list / traffic config completes first.
        val firstFailure = select<ZtnaStartResult?> {
            // select takes whichever required fetch finishes first. Its clause returns null when
            // that result is valid, so a non-null value means it can fail fast without waiting for
            // the other.
            serverListDeferred.onAwait { serverListFailure(it, recorder) }
            trafficConfigDeferred.onAwait { trafficConfigFailure(it, recorder) }
        }
        if (firstFailure != null) {
            return@coroutineScope invalidateAll(settingDeferred, serverListDeferred, trafficConfigDeferred, firstFailure)
        }
        // select checked only one of the two results, so both are awaited and checked here. The
        // one that finished first is checked again, and its duration is recorded a second time.
        val serverListFetch = serverListDeferred.await()
        serverListFailure(serverListFetch, recorder)?.let { return@coroutineScope invalidateAll(settingDeferred, serverListDeferred, trafficConfigDeferred, it) }
        val trafficConfigFetch = trafficConfigDeferred.await()
        trafficConfigFailure(trafficConfigFetch, recorder)?.let { return@coroutineScope invalidateAll(settingDeferred, serverListDeferred, trafficConfigDeferred, it) }
        // A setting error does not abort startup. Any non-zero code simply yields a null setting.
        val setting = settingDeferred.await()
            .let { if (it.code == 0) it.data else null }
        ZtnaPreparationResult.Ready(
            FetchedStartConfig(
                setting, requireNotNull(serverListFetch.result.data),
                requireNotNull(trafficConfigFetch.result.data)
            )
        )
    }

    // Cancelling a deferred that has already completed has no effect. Only fetches still in flight
    // are stopped before the failure is returned.
    private fun invalidateAll(
        settingDeferred: Deferred<ZtnaFetchResult<ZtnaSettingBean>>,
        serverListDeferred: Deferred<TimedZtnaFetch<ZtnaServerListBean>>,
        trafficConfigDeferred: Deferred<TimedZtnaFetch<ZtnaTrafficConfigBean>>,
        result: ZtnaStartResult
    ): ZtnaPreparationResult.Failed {
        settingDeferred.cancel()
        serverListDeferred.cancel()
        trafficConfigDeferred.cancel()
        return ZtnaPreparationResult.Failed(result)
    }

    // Measures wall-clock time around the loader, including time spent suspended, in milliseconds.
    internal suspend fun <T> timedFetch(
        loader: suspend () -> ZtnaFetchResult<T>
    ): TimedZtnaFetch<T> {
        val startedAt = System.currentTimeMillis()
        val result = loader()
        return TimedZtnaFetch(result, System.currentTimeMillis() - startedAt)
    }

    internal fun serverListFailure(
        fetch: TimedZtnaFetch<ZtnaServerListBean>,
        recorder: ZtnaPhaseRecorder
    ): ZtnaStartResult? {
        // The duration is recorded before validation, so it is kept even when the fetch fails.
        recorder.setPhaseServerListMs(fetch.durationMs)
        return validateStartupFetch(
            result = fetch.result,
            phase = "server_list",
            localSubCode = 21621001,
            isValid = { it.total > 0 }
        )
    }

    internal fun trafficConfigFailure(
        fetch: TimedZtnaFetch<ZtnaTrafficConfigBean>,
        recorder: ZtnaPhaseRecorder
    ): ZtnaStartResult? {
        recorder.setPhaseTrafficConfigMs(fetch.durationMs)
        return validateStartupFetch(
            result = fetch.result,
            phase = "traffic_config",
            localSubCode = 21621002,
            isValid = { true }
        )
    }

    private fun <T> validateStartupFetch(
        result: ZtnaFetchResult<T>,
        phase: String,
        localSubCode: Int,
        isValid: (T) -> Boolean
    ): ZtnaStartResult? = if (result.code != 0) {
        // A non-zero code passes straight through as a server-side failure. A code of 0 with
        // missing or invalid data becomes a local failure with the given sub-code.
        ZtnaStartResult.failure(result.code, phase, result)
    } else {
        val data = result.data
        if (data == null || !isValid(data)) {
            ZtnaStartResult.localFailure(localSubCode, phase)
        } else null
    }

    suspend fun fetchTrafficConfig(
        dnsNameList: List<String>,
        ipList: List<String>,
        ssid: String?
    ): ZtnaFetchResult<ZtnaTrafficConfigBean> = fetchTrafficConfig(api, dnsNameList, ipList, ssid)

    internal suspend fun fetchTrafficConfig(
        api: ZtnaApi,
        dnsNameList: List<String>,
        ipList: List<String>,
        ssid: String?
    ): ZtnaFetchResult<ZtnaTrafficConfigBean> {
        logInfo(" (ztna) [ZTNA] fetchTrafficConfig begin, dnsCount=${dnsNameList.size}, ipCount=${ipList.size}, ssid=${ssid ?: "null"}")
        // These CSVs are built outside the try, using the same blank filtering and empty-to-null
        // rule as the server list.
        val dnsCsv = dnsNameList.filter { it.isNotBlank() }.joinToString(",").takeIf { it.isNotBlank() }
        val ipCsv = ipList.filter { it.isNotBlank() }.joinToString(",").takeIf { it.isNotBlank() }
        return try {
            val response = api.getZtnaTrafficConfig(dnsCsv, ipCsv, ssid)
            val result = response.toFetchResult()
            if (response.code == 0) {
                logInfo(" (ztna) [ZTNA] fetchTrafficConfig ok, appDetails=${response.data?.appDetails?.size ?: -1}")
            } else {
                logError(" (ztna) fetchTrafficConfig(with network) failed: code=${response.code} msg=${response.message}", null)
            }
            result
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logError(" (ztna) fetchTrafficConfig(with network) error", exception)
            val message = exception.message ?: "fetchTrafficConfig error"
            if (exception is HttpException) {
                networkErrorFetchResult(exception.code() + 21020000, message)
            } else {
                networkErrorFetchResult(21021001, message)
            }
        }
    }

    fun buildRoutingPolicyJson(
        trafficConfig: ZtnaTrafficConfigBean
    ): String = gson.toJson(trafficConfig)

    fun buildServersJson(
        serverList: ZtnaServerListBean
    ): String = gson.toJson(serverList.ztnaServers)

    // Only addresses of type "ip" contribute, and each one's address list is flattened. Two apps
    // with ip addresses [a] and [b, c] plus one non-ip entry give [a, b, c].
    fun extractRoutes(
        trafficConfig: ZtnaTrafficConfigBean
    ): List<String> = trafficConfig.appDetails
        .flatMap { appDetail ->
            appDetail.addresses
                .filter { it.addressType == "ip" }
                .flatMap { it.address }
        }

    // Returns null when no disconnect is required. Otherwise it returns a failure tagged
    // "conn_status" that carries the status bean.
    suspend fun checkStartupConnStatus(api: ZtnaApi? = null): ZtnaStartResult? {
        val result = fetchConnStatus(api)
        // The notice state is updated on every check, including the case where no disconnect
        // follows. A missing expiry becomes 0.
        ZtnaConnectionNoticeState.update(
            result.code,
            result.requiresDisconnect,
            result.data?.kickTaskId,
            result.data?.expiredAt ?: 0L
        )
        if (!result.requiresDisconnect) return null
        return ZtnaStartResult.failure(result.code, "conn_status", result).apply {
            connStatus = result.data
        }
    }

    suspend fun fetchConnStatus(api: ZtnaApi? = null): ZtnaFetchResult<ZtnaConnStatusBean> {
        val startedAtNs = System.nanoTime()
        val result: ZtnaFetchResult<ZtnaConnStatusBean> = try {
            (api ?: this.api).getZtnaConnStatus().toFetchResult()
        } catch (exception: CancellationException) {
            logInfo(" (ztna) [ZTNA][disposition] query.cancel costMs=${(System.nanoTime() - startedAtNs) / 1000000}")
            throw exception
        } catch (exception: HttpException) {
            // The error body may still carry a business code.
            val response = runCatching {
                val type = object : TypeToken<BaseResponse<ZtnaConnStatusBean>>() {}.type
                // use closes the error body after it is read. A missing response or body yields
                // null.
                exception.response()?.errorBody()?.use { body ->
                    gson.fromJson<BaseResponse<ZtnaConnStatusBean>>(body.charStream(), type)
                }
            }.getOrNull()
            // A parsed body counts only when its code is non-zero. Otherwise the HTTP status is
            // folded in as 21020000 plus the status code, with an empty message.
            response?.takeIf { it.code != 0 }?.toFetchResult()
                ?: networkErrorFetchResult(exception.code() + 21020000, "")
        } catch (exception: Exception) {
            // Every non-HTTP failure, parsing included, maps to 21621004.
            networkErrorFetchResult(21621004, "")
        }
        val kickTaskId = result.data?.kickTaskId
        val summary = " (ztna) [ZTNA][disposition] query.result code=${result.code}" +
                " requiresDisconnect=${result.requiresDisconnect}" +
                " hasKickTask=${!kickTaskId.isNullOrBlank()}" +
                " expiredAt=${result.data?.expiredAt ?: 0L}" +
                " costMs=${(System.nanoTime() - startedAtNs) / 1000000}"
        if (result.code == 0) {
            logInfo(summary)
        } else {
            logError(summary, null)
        }
        if (!result.requiresDisconnect) return result
        // On a disconnect the bean is never null. A blank or missing reason is replaced by the
        // result message, and the result message is then set to that reason. For example, reason
        // "" with message "kicked" leaves both as "kicked".
        val data = result.data ?: ZtnaConnStatusBean()
        data.reason = data.reason?.takeIf { it.isNotBlank() } ?: result.message
        return result.copy(data = data, message = data.reason)
    }

    // The report is best effort. Non-zero codes and exceptions are only logged, and nothing is
    // returned. Cancellation is logged and then rethrown.
    suspend fun reportConnStatus(
        deviceId: String,
        internalIp: String,
        status: Int,
        kickTaskId: String? = null
    ) {
        val startedAtNs = System.nanoTime()
        // The summary logs only whether a kick task id exists, never the id itself.
        val summary = "status=$status hasKickTask=${status == 0 && !kickTaskId.isNullOrBlank()}"
        try {
            logInfo(" (ztna) [ZTNA][disposition] report.begin $summary")
            val service = api
            val request = ZtnaConnUpdateBean().apply {
                this.deviceId = deviceId
                this.internalIp = internalIp
                this.status = status
                // The kick task id is sent only with status 0 and is cleared for any other status.
                this.kickTaskId = if (status == 0) kickTaskId else null
            }
            val response = service.updateZtnaConn(request)
            val message = " (ztna) [ZTNA][disposition] report.result $summary code=${response.code}" +
                    " costMs=${(System.nanoTime() - startedAtNs) / 1000000}"
            if (response.code == 0) {
                logInfo(message)
            } else {
                logError(message, null)
            }
        } catch (exception: CancellationException) {
            logInfo(" (ztna) [ZTNA][disposition] report.cancel $summary costMs=${(System.nanoTime() - startedAtNs) / 1000000}")
            throw exception
        } catch (exception: Exception) {
            logError(
                " (ztna) [ZTNA][disposition] report.error $summary errorType=${exception.javaClass.simpleName}" +
                        " costMs=${(System.nanoTime() - startedAtNs) / 1000000}",
                null
            )
        }
    }

    // Blocks the calling thread until the report finishes, running it on the IO dispatcher. This
    // is meant for callers that cannot suspend.
    fun reportConnStatusSync(
        deviceId: String,
        internalIp: String,
        status: Int,
        kickTaskId: String? = null
    ) {
        runBlocking(Dispatchers.IO) {
            reportConnStatus(deviceId, internalIp, status, kickTaskId)
        }
    }
}
