/*
 * Loads the list of VPN locations from the server, falls back to a locally cached copy of the last
 * successful response, and decides when a connected "Auto" session should announce that a faster
 * node exists. The suspending getServerLocationsSync and the callback-based getServerLocations
 * share one cache key, so a success from either refreshes what the other falls back to. Raw node
 * lists are normalized and grouped into location beans through one shared VpnListUtils.
 * performPingResult ties these together: it reads the router's current status, compares the node
 * in use with the fastest node in the stored "Auto" group, may post a NetworkChangedEvent, and
 * then refreshes the stored network locations without touching the LiveData.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.bean.VpnExportListInfoBean
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiService
import unnamed.BaseViewModel
import unnamed.ValueCallback
import unnamed.ApiClient
import org.greenrobot.eventbus.EventBus
import unnamed.ClearableLiveData
import unnamed.VpnNetworkChangeEvent
import unnamed.ResponseCache
import unnamed.SdkUtils
import unnamed.ServiceFactory
import unnamed.VpnListUtils
import unnamed.VpnNodeApi
import unnamed.HashUtils
import kotlinx.coroutines.Dispatchers

/**
 * Exposes the server location list and node exports as LiveData, and runs its requests in
 * viewModelScope or through BaseViewModel's launch helper.
 */
class VpnLocationViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        const val logTag = "VpnLocationViewModel"
        /**
         * One VpnListUtils instance is shared by every instance of this view model through the
         * companion object.
         */
        private val listUtils = VpnListUtils()

        private fun createVpnNodeApi(): VpnNodeApi {
            return ApiClient.createService(VpnNodeApi::class.java)
        }

        private fun createApi(): ApiService {
            return ApiClient.createService(ApiService::class.java)
        }
        /**
         * Receives the refreshed list from performPingResult's callback and writes it to
         * VpnLocationCacheManager only when it has at least one entry, so a null or empty result
         * leaves the previously stored locations in place.
         */
        fun storeNetworkLocations(model: VpnLocationViewModel, serverLocBeans: List<VpnLocationBean>?) {
            if (!serverLocBeans.isNullOrEmpty()) {
                VpnLocationCacheManager.setNetworkVpnLocBeans(serverLocBeans)
            }
        }
    }

    var mCloudNodeBean : VpnLocationBean ?= null
    /**
     * Created on first use, so constructing the view model does not build the service.
     */
    val api: ApiService by lazy {
        createApi()
    }
    val vpnNodeApi: VpnNodeApi by lazy {
        createVpnNodeApi()
    }
    /**
     * Besides feeding observers, getServerLocations reads this value back after each request to
     * decide whether a cache fallback is still needed.
     */
    var vpnLocationList = ClearableLiveData<List<VpnLocationBean>>()
    var vpnExports = ClearableLiveData<VpnExportListInfoBean>()

    /**
     * Returns the entry from the "Auto" location whose name matches currentDot, with the delay
     * stored there, rather than currentDot itself; gives null when currentDot is null, no "Auto"
     * location exists or no name matches.
     */
    private fun getCurrentDot(beans: List<VpnLocationBean>, currentDot: VpnLocationBean.VpnDotBean?): VpnLocationBean.VpnDotBean? {
        if (currentDot == null) return null
        val auto = beans.firstOrNull { it.name == "Auto" }
        for (dot in auto?.vpnDotBeans ?: listOf()) {
            if (currentDot.name == dot.name) {
                return dot
            }
        }
        return null
    }

    /**
     * Picks the dot with the lowest positive delay in the "Auto" location and skips delays of zero
     * or below, so delays 0, 80 and 45 yield the 45 dot and an all-zero list yields null; on equal
     * delays the earlier dot is kept.
     */
    private fun getMinDelayDot(beans: List<VpnLocationBean>): VpnLocationBean.VpnDotBean? {
        var minDelay: VpnLocationBean.VpnDotBean? = null
        val auto = beans.firstOrNull { it.name == "Auto" }
        for (dot in auto?.vpnDotBeans ?: listOf()) {
            if (dot.delay > 0) {
                if (minDelay == null || dot.delay < minDelay.delay) {
                    minDelay = dot
                }
            }
        }
        return minDelay
    }

    /**
     * Reads the response stored under key on the background dispatcher; a missing entry or a
     * cached non-zero code gives null, otherwise the nodes are normalized and grouped into
     * locations.
     */
    private suspend fun getCachedServerLocations(key: String): List<VpnLocationBean>? {
        val cacheData = withContext(Dispatchers.IO) {
            ResponseCache.getInstance().get(
                key,
                object : TypeToken<BaseResponse<List<VpnLocationBean.VpnDotBean>>>() {}.type
            ) as BaseResponse<List<VpnLocationBean.VpnDotBean>>?
        }

        if (cacheData == null || cacheData.code != 0) {
            return null
        }
        val cachedLocationBeans = withContext(Dispatchers.IO) {
            val cachedLocBeans = cacheData.data
            listUtils.normalizeDots(cachedLocBeans)
            cachedLocBeans
        }
        val cachedServerLocBeans: List<VpnLocationBean>? = listUtils.toLocationList(cacheData.data)
        if (cachedServerLocBeans != null) {
            SdkUtils.logInfo(logTag, "cache dns resolve data = ${cachedLocationBeans}")
            SdkUtils.logInfo(logTag, "cache data = $cacheData")
        }
        return cachedServerLocBeans
    }

    suspend fun getServerLocationsSync(): List<VpnLocationBean>? {
        // The key is the lowercased MD5 of the request path, the same one getServerLocations
        // builds, so both methods read and write one cache entry.
        val key = HashUtils.getStringMd5("/api/vpn/list").lowercase()
        return try {
            val bResponse: BaseResponse<List<VpnLocationBean.VpnDotBean>> =
                withContext(Dispatchers.IO) { api.getVpnList() }
            // Only a zero code counts as success, and the cache is written only on success, so a
            // failed reply never replaces earlier cached data.
            if (bResponse.code == 0) {
                // 请求成功，更新缓存
                ResponseCache.getInstance().put(bResponse, key)
                listUtils.toLocationList(bResponse.data)
            } else {
                // 请求失败，但不是异常，尝试返回缓存
                getCachedServerLocations(key)
            }
        } catch (throwable: Throwable) {
            SdkUtils.logError(logTag, "getServerLocationsSync error", throwable)
            // 请求异常，尝试返回缓存
            getCachedServerLocations(key)
        }
    }

    fun getServerLocations(callback: ValueCallback<Any?>? = null) {
        getServerLocations(true, callback, null, true)
    }

    /**
     * Fetches the list in viewModelScope and delivers it through callback and, if notifyLiveData
     * is true, vpnLocationList; errors go to errorCallBack and, when handleError is true, to
     * handleNetworkError.
     */
    fun getServerLocations(
        notifyLiveData: Boolean = true,
        callback: ValueCallback<Any?>? = null,
        errorCallBack: ((Any) -> Unit)? = null,
        handleError: Boolean = true
    ) {
        val key = HashUtils.getStringMd5("/api/vpn/list").lowercase()

        viewModelScope.launch {
            var callbackReturned = false
            var needCacheUpdate = false
            
            try {
                // 执行网络请求
                val result = withContext(Dispatchers.IO) { api.getVpnList() }
                SdkUtils.logInfo(logTag, "[+] get locatons : ${TopGoApplication.getGson().toJson(result)}")
                
                // A non-zero code is turned into an ActionError from the response's code, message
                // and action; here errorCallBack runs before handleNetworkError, while the catch
                // branch uses the reverse order.
                if (result.code != 0) {
                    // 请求失败
                    errorCallBack?.invoke(ActionError(result.code, result.message, result.action))
                    
                    if (handleError) {
                        handleNetworkError(ActionError(result.code, result.message, result.action), null, false)
                    }
                } else {
                    // 请求成功，更新缓存
                    ResponseCache.getInstance().put(result, key)

                    val cachedLocationBeans = withContext(Dispatchers.IO) {
                        val cachedLocBeans = result.data
                        listUtils.normalizeDots(cachedLocBeans)
                        cachedLocBeans
                    }
                    SdkUtils.logInfo(logTag, "[+] get locations for domain resolve : ${TopGoApplication.getGson().toJson(cachedLocationBeans)}")

                    val serverLocBeans: List<VpnLocationBean>? = listUtils.toLocationList(result.data)
                    // Set before the callback runs so the closing null call is skipped.
                    callbackReturned = true
                    callback?.onResult(serverLocBeans)
                    
                    // With notifyLiveData false the list goes only to the callback, which is how
                    // performPingResult refreshes stored locations without updating observers.
                    if (notifyLiveData) {
                        vpnLocationList.value = serverLocBeans
                    }
                }
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                // 请求异常
                SdkUtils.logError(logTag, "request error", throwable)
                if (handleError) {
                    handleNetworkError(throwable, null, false)
                }
                errorCallBack?.invoke(throwable)
            }

            // 检查是否需要从缓存获取数据
            val shouldCheckCache = !callbackReturned && (vpnLocationList.value == null || vpnLocationList.value?.isEmpty() == true)
            
            // The cache is consulted when callback has not received a network list and the
            // LiveData is still null or empty after the request; after a failed request with the
            // LiveData already filled, the earlier value stays and callback receives null.
            if (shouldCheckCache) {
                // 尝试从缓存获取数据
                val cachedServerLocBeans = getCachedServerLocations(key)
                if (cachedServerLocBeans != null) {
                    needCacheUpdate = true
                    if (notifyLiveData) {
                        vpnLocationList.value = cachedServerLocBeans
                    }
                    callbackReturned = true
                    callback?.onResult(cachedServerLocBeans)
                }
            }

            // 只有在没有调用过callback的情况下，才确保调用一次
            if (!callbackReturned && !needCacheUpdate) {
                // Reached only when neither the network nor the cache handed a list to callback,
                // so a caller waiting on it still gets an answer when nothing could be loaded.
                callback?.onResult(null)
            }
        }
    }
    /**
     * Builds the export URL from the node's API address and protocol, then passes the request,
     * vpnExports and errorCallBack to BaseViewModel's launch helper.
     */
    fun getVpnExports(apiIp: String, protocol: Int, errorCallBack: ((Any) -> Unit)? = null) {
        val url = VpnLocationBean.getApiUrl(apiIp, protocol) + "/vpn/export"
        launch({ vpnNodeApi.getVpnExport(url) },
            vpnExports,  errorCallBack)
    }

    fun performPingResult() {
        var vpnStatus: VpnInfoBean? = null
        // If reading the status throws, the error is logged and vpnStatus stays null, which is
        // handled like a disconnected state and leads to the else branch.
        try {
            vpnStatus = UnifiedVpnRouter.getInstance(true, true).currentStatus
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "[-] get vpn status error = ", e)
        }

        // True only when the entity status equals ConnStatusSuccess; a null anywhere along the
        // chain gives false.
        val isConnected = vpnStatus?.entity?.status == ConnStatus.ConnStatusSuccess
        val location = vpnStatus?.location
        // 只有在连接状态且当前选中的是“Auto”时，才比较节点延迟并刷新节点列表
        if (isConnected && location?.name == "Auto") {
            val currentBeans = VpnLocationCacheManager.getVpnLocBeans()
            // Both dots come from the "Auto" location of VpnLocationCacheManager's list, so their
            // delays are measured in the same list.
            val minDelayDot = currentBeans?.let { getMinDelayDot(it) }
            val currentDot = currentBeans?.let { getCurrentDot(it, location.currentDotBean) }
            SdkUtils.logInfo(logTag, "network changed current use name = ${currentDot?.name} delay = ${currentDot?.delay}  now minDelayDot name = ${minDelayDot?.name} delay = ${minDelayDot?.delay}")
            if (minDelayDot != null && currentDot != null) {
                val pingManager = VpnLocationPingManager
                if (pingManager.notifyEnable) {
                    // The threshold is the larger of a percentage of the current delay and a fixed
                    // minimum, with the percent taken modulo 100; for a current delay of 200, a
                    // percent of 30 and a minimum of 50, 200 * 30 / 100 = 60 and max(60, 50) = 60.
                    val threshold = maxOf(
                        (currentDot.delay * (pingManager.notifyThresholdPercent % 100) / 100).toInt(),
                        pingManager.notifyThreshold
                    )

                    val isDelayFixed = minDelayDot.name != currentDot.name
                    // Notifies only when the fastest node differs from the one in use, the
                    // threshold is positive and the gap reaches it; with a current delay of 200, a
                    // fastest delay of 120 and a threshold of 60, the gap of 80 posts the event,
                    // while a fastest delay of 150 (gap 50) does not.
                    if (isDelayFixed && threshold > 0 && (currentDot.delay - minDelayDot.delay) >= threshold) {
                        SdkUtils.logInfo(logTag, "notify network change")
                        // send event
                        EventBus.getDefault().post(VpnNetworkChangeEvent())
                    }
                }

            }
            // Runs on every connected "Auto" pass, whether or not an event was posted;
            // notifyLiveData false leaves observers unchanged, and the callback stores a non-empty
            // result in VpnLocationCacheManager.
            getServerLocations(false, ValueCallback<Any?> { storeNetworkLocations(this, it as List<VpnLocationBean>?) },  null, true)
        } else {
            // 非自动节点状态或未连接，清除旧的 ping 结果
            VpnLocationPingManager.clearUsePingResult()
        }
    }

}
