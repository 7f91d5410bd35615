/*
 * The app-side WireGuard VPN operator. It asks for Android's VPN permission, keeps the list of VPN
 * locations (/api/vpn/list) with their ping results, binds the WireGuard VPN service
 * (WgaVpnService) and drives it through its VpnManager binder: connect, disconnect, reconnect,
 * mode and node changes. Outcomes reach the screens as EventBus events: VpnConnectSuccessEvent or
 * VpnConFailEvent after a connect, VpnStatusEvent once a second while status polling runs, and
 * VpnModeChangeEvent after a mode change. Blocking binder calls run on IO coroutines; a newer
 * connect, disconnect or change bumps locationRequests.generation, so an older one's result is
 * dropped. UnifiedVpnRouter puts the ZTNA path in front of it.
 */
package com.bytedance.topgo.base.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.widget.Toast
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.event.VpnConFailEvent
import com.volcengine.corplink.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import unnamed.DpopReporter
import unnamed.VpnConnectionStatusEvent
import unnamed.VpnDisConnFailedEvent
import unnamed.DpopRegistration
import unnamed.ApiClient
import unnamed.DurationFormatter
import unnamed.SdkUtils
import unnamed.ToastUtils
import unnamed.ValueCallback
import unnamed.VpnApi
import unnamed.VpnConnectSuccessEvent
import unnamed.VpnListUtils
import unnamed.VpnModeChangeEvent
import unnamed.VpnPrefs
import unnamed.VpnStatusEvent
import kotlin.jvm.internal.Ref

class VpnOperatorImplKt private constructor(
    private val isAutoConnectDisabled: Boolean,
    private val isAlwaysConnectDisabled: Boolean,
) : IVpnOperator {

    /** The activity (or other caller) that receives the result of the VPN permission request. */
    fun interface OnPermissionCallback {
        fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?)
    }

    /**
     * Counts connect, disconnect and location operations. Work started for an older generation
     * drops its result when it finishes.
     */
    class LocationRequests {
        @Volatile
        var generation: Long = 0L
            private set

        @Synchronized
        fun next(): Long = ++generation
    }

    companion object {
        const val logTag = "VpnOperatorImpl"

        /** Request code of the VPN permission activity; its result comes back through onActivityResult. */
        const val REQUEST_VPN_PERMISSION = 256
        private const val BIND_TIMEOUT_MS = 10_000L
        private const val STATUS_INTERVAL_MS = 1_000L

        @Volatile
        private var instance: VpnOperatorImplKt? = null

        /** The flags are taken from the first call only. */
        @JvmStatic
        fun getInstance(isAutoConnectDisabled: Boolean, isAlwaysConnectDisabled: Boolean): VpnOperatorImplKt =
            instance ?: synchronized(this) {
                instance ?: VpnOperatorImplKt(isAutoConnectDisabled, isAlwaysConnectDisabled).also { instance = it }
            }

        /** Lets every node of the location be tried again. */
        @JvmStatic
        fun resetLocationsTryCount(location: VpnLocationBean?) {
            location?.vpnDotBeans?.forEach { it.tryCount = 0 }
        }

        @JvmStatic
        fun handleServiceConnected(vpnManager: VpnManager, operator: VpnOperatorImplKt) {
            operator.onServiceConnected(vpnManager)
        }

        /** A location list fetched from the server (or its cache) becomes the one in use, then is pinged. */
        @JvmStatic
        fun dispatchVpnLocations(operator: VpnOperatorImplKt, locations: List<VpnLocationBean>?) {
            if (locations.isNullOrEmpty()) {
                SdkUtils.logWarn(logTag, "no vpn locations")
                return
            }
            VpnLocationCacheManager.setVpnLocBeans(locations)
            VpnLocationCacheManager.setNetworkVpnLocBeans(locations)
            operator.requestNodeDetection()
        }

        /** A refreshed list replaces the network list; it is used once nothing is connected. */
        @JvmStatic
        fun refreshLocationResult(operator: VpnOperatorImplKt, locations: List<VpnLocationBean>?) {
            if (locations.isNullOrEmpty()) return
            VpnLocationCacheManager.setNetworkVpnLocBeans(locations)
            if (!operator.isConnected()) {
                VpnLocationCacheManager.setVpnLocBeans(locations)
            }
        }

        /** Ping results of the location the next connect would use. */
        @JvmStatic
        fun applyNodeDetection(operator: VpnOperatorImplKt, location: VpnLocationBean?) {
            val tested = location?.vpnDotBeans?.count { it.hastest && it.testOk } ?: 0
            SdkUtils.logInfo(logTag, "node detection ${location?.name}: $tested reachable")
        }

        /** Ping results of one location (unnamed.VpnOperatorCallback kind 0): handled as a node detection. */
        @JvmStatic
        fun applyPingResult(operator: VpnOperatorImplKt, location: VpnLocationBean?) {
            applyNodeDetection(operator, location)
        }

        /** A widget-started connect that failed before the service answered (unnamed.DeferredAction 3). */
        @JvmStatic
        fun failConnectFromWidget(operator: VpnOperatorImplKt, info: VpnInfoBean?) {
            operator.onConnectFail(info)
        }

        /**
         * A fetched location list becomes the one in use, and the pings of the location the next
         * connect uses are applied (unnamed.MultiCallback's default kind).
         */
        @JvmStatic
        fun applyVpnLocations(locations: List<VpnLocationBean>?, operator: VpnOperatorImplKt, location: VpnLocationBean?) {
            dispatchVpnLocations(operator, locations)
            applyNodeDetection(operator, location)
        }

        /**
         * A DPoP failure code of the WireGuard connect (unnamed.VpnStateMapper 8), reported with the
         * device's stored public key against the node's connect endpoint.
         */
        @JvmStatic
        fun reportRecoveryError(code: Int): Any {
            DpopReporter.reportDpopKeyFailure(DpopRegistration.getStoredPublicKey(), "/vpn/conn", code.toString())
            return Unit
        }

        /** Resolves a widget-started connect the service answered. */
        @JvmStatic
        fun finishWidgetConnect(operator: VpnOperatorImplKt, statusRef: Ref.ObjectRef<*>) {
            operator.deliverConnectResult(statusRef.element as VpnInfoBean?)
        }

        /** Reconnects after the VPN service stopped the tunnel (a network change broke it). */
        @JvmStatic
        fun onReconnectAfterVpnStoppedImpl(vpnManager: VpnManager, operator: VpnOperatorImplKt) {
            operator.onServiceConnected(vpnManager)
            operator.reconnectVpnWithoutPermission { connected ->
                SdkUtils.logInfo(logTag, "reconnect after vpn stopped: $connected")
            }
        }

        /** The service stopped the tunnel while connected: connect again with the permission granted (DeferredAction default kind). */
        @JvmStatic
        fun onReconnectAfterVpnStopped(operator: VpnOperatorImplKt, info: VpnInfoBean) {
            SdkUtils.logInfo(logTag, "vpn stopped, status=${info.entity?.status}")
            operator.reconnectVpnWithoutPermission { connected ->
                SdkUtils.logInfo(logTag, "reconnect after vpn stopped: $connected")
            }
        }
    }

    internal val locationRequests = LocationRequests()

    /** When the current connect attempt began; a DPoP recovery checks it is still the same attempt. */
    @Volatile
    internal var startConnTs: Long = 0L

    private val appContext: Context
        get() = TopGoApplication.instance.applicationContext

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val communicate: VpnCommunicate by lazy {
        VpnCommunicate(appContext) { manager -> handleServiceConnected(manager, this) }
    }
    private val api: VpnApi by lazy { ApiClient.createService(VpnApi::class.java) }
    private val listUtils = VpnListUtils()
    /** A device-key failure of the node's connect re-keys the device, as on the gateway path. */
    private val dpopVpnRecovery = DpopVpnRecovery(dpopRecovery, unnamed.VpnStateMapper(8))

    @Volatile
    private var connecting = false

    @Volatile
    private var disconnecting = false
    private var wasConnected = false
    private var pendingWidgetActionId: String? = null
    private var isPollingStatus = false

    private val statusRunnable = object : Runnable {
        override fun run() {
            pollStatus()
            if (isPollingStatus) mainHandler.postDelayed(this, STATUS_INTERVAL_MS)
        }
    }

    /** The VpnManager of the bound service, or null when it is not bound or its binder died. */
    fun readyManager(): VpnManager? = communicate.vpnManager?.takeIf { it.asBinder().isBinderAlive }

    fun isBindNotAlive(): Boolean = readyManager() == null

    private fun onServiceConnected(manager: VpnManager) {
        SdkUtils.logInfo(logTag, "vpn service connected")
        if (runCatching { manager.vpnStatus?.entity?.status == ConnStatus.ConnStatusSuccess }.getOrDefault(false)) {
            wasConnected = true
        }
    }

    override fun bindService(activity: Activity) {
        communicate.bindService()
    }

    /** Binds the service if needed and waits for its binder; null when it does not come in time. */
    private suspend fun awaitManager(): VpnManager? {
        readyManager()?.let { return it }
        withContext(Dispatchers.Main) { communicate.bindService() }
        return withTimeoutOrNull(BIND_TIMEOUT_MS) {
            var manager = readyManager()
            while (manager == null) {
                delay(50)
                manager = readyManager()
            }
            manager
        }
    }

    override fun requestVpnPermission(activity: Activity, callback: OnPermissionCallback) {
        val intent = VpnService.prepare(activity)
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_VPN_PERMISSION)
        } else {
            callback.onActivityResultCallback(REQUEST_VPN_PERMISSION, Activity.RESULT_OK, null)
        }
    }

    override fun connectVpn(activity: Activity, callback: OnPermissionCallback) {
        connectVpnAction(this, activity, callback, null)
    }

    /** A widget action id makes this the connect a home-screen widget asked for. */
    fun connectVpn(activity: Activity, callback: OnPermissionCallback, widgetConnectActionId: String?) {
        connectVpnAction(this, activity, callback, widgetConnectActionId)
    }

    internal fun startConnect(activity: Activity, callback: OnPermissionCallback, widgetConnectActionId: String?) {
        pendingWidgetActionId = widgetConnectActionId
        connecting = true
        requestVpnPermission(activity, callback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_VPN_PERMISSION || !connecting) return
        if (resultCode != Activity.RESULT_OK) {
            connecting = false
            pendingWidgetActionId = null
            ToastUtils.show(Toast.LENGTH_SHORT, appContext.getString(R.string.vpn_permission_allow_hint))
            EventBus.getDefault().post(VpnConFailEvent(null, null, null, null, null))
            return
        }
        val widgetActionId = pendingWidgetActionId
        pendingWidgetActionId = null
        val generation = locationRequests.next()
        startConnTs = System.currentTimeMillis()
        scope.launch { connectWithPermission(generation, widgetActionId) }
    }

    private suspend fun connectWithPermission(generation: Long, widgetActionId: String?) {
        val bean = prepareConnectBean(widgetActionId)
        if (generation != locationRequests.generation) return
        if (bean?.location == null) {
            connecting = false
            EventBus.getDefault().post(
                VpnConFailEvent(ConnStatus.ConfigNoDotSupport, ConnStatus.ConfigNoDotSupport.code, ConnStatus.ConfigNoDotSupport.msg, null, null)
            )
            return
        }
        val detecting = Ref.ObjectRef<VpnInfoBean?>().apply { element = bean }
        connectToVpnInitial(detecting)
        val manager = awaitManager()
        if (generation != locationRequests.generation) return
        if (manager == null) {
            connecting = false
            EventBus.getDefault().post(
                VpnConFailEvent(ConnStatus.VpnUnderService, ConnStatus.VpnUnderService.code, ConnStatus.VpnUnderService.msg, null, null)
            )
            return
        }
        // Started as well as bound, so the service and its tunnel outlive the app's binding.
        runCatching { appContext.startService(Intent(appContext, WgaVpnService::class.java)) }
            .onFailure { SdkUtils.logError(logTag, "start vpn service failed", it) }
        val result = try {
            doConnectVpn(detecting.element ?: bean, generation, manager)
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "connectVpn failed", e)
            null
        }
        if (generation != locationRequests.generation) return
        deliverConnectResult(result)
    }

    /** The bean for a connect: the mode and location VpnUtils picks, after loading the locations if needed. */
    private suspend fun prepareConnectBean(widgetActionId: String?): VpnInfoBean? {
        if (!VpnLocationCacheManager.isHasVpnLocation()) {
            dispatchVpnLocationsNow(loadLocations())
        }
        return withContext(Dispatchers.IO) {
            val bean = VpnInfoBean()
            bean.mode = VpnUtils.getFitVpnMode(appContext)
            bean.location = VpnUtils.getFitVpnLocation(appContext, bean.mode)
            resetLocationsTryCount(bean.location)
            if (bean.location?.isCloudNode == true) bean.exportId = VpnPrefs.getExportId()
            bean.widgetConnectActionId = widgetActionId
            bean.connectionSource = if (widgetActionId != null) 1 else 0
            bean
        }
    }

    /** Pings the nodes of the chosen location so the service tries the fastest first. */
    internal suspend fun performDetecting(bean: VpnInfoBean?): VpnInfoBean? {
        val location = bean?.location ?: return bean
        withContext(Dispatchers.IO) {
            runCatching { VpnLocationPingManager.excuteSuspend(listOf(location)) }
                .onFailure { SdkUtils.logError(logTag, "ping before connect failed", it) }
        }
        return bean
    }

    /** Blocking binder call into the service; the service enters the foreground and connects. */
    internal suspend fun connectToVpn(bean: VpnInfoBean, generation: Long, manager: VpnManager): VpnInfoBean? {
        if (generation != locationRequests.generation) return null
        return withContext(Dispatchers.IO) { manager.connectVpn(bean) }
    }

    internal suspend fun realChangeLocation(bean: VpnInfoBean): VpnInfoBean? {
        val manager = awaitManager() ?: return null
        return withContext(Dispatchers.IO) { manager.changeLocation(bean) }
    }

    internal fun deliverConnectResult(result: VpnInfoBean?) {
        connecting = false
        val entity = result?.entity
        when (entity?.status) {
            ConnStatus.ConnStatusSuccess -> {
                wasConnected = true
                dpopVpnRecovery.onError(0)
                EventBus.getDefault().post(
                    VpnConnectSuccessEvent(
                        result.mode?.mode ?: 0,
                        result.location?.currentDotBean?.name ?: result.location?.name.orEmpty(),
                        0.0,
                        0.0,
                        DurationFormatter.format(0)
                    )
                )
                startStatusQuery()
            }
            // The MFA flow (VpnMfaAdapter) carries on with a challenge the service announced.
            ConnStatus.ConnStatusMfaPending -> Unit
            else -> onConnectFail(result)
        }
    }

    internal fun onConnectFail(info: VpnInfoBean?) {
        connecting = false
        val entity = info?.entity
        val status = entity?.status ?: ConnStatus.ConnStatusOther
        val code = entity?.errorCode?.takeIf { it != 0 } ?: status.code
        val message = entity?.errorMessage?.takeIf { it.isNotEmpty() } ?: status.msg
        dpopVpnRecovery.onError(code)
        EventBus.getDefault().post(VpnConFailEvent(status, code, message, null, null))
    }

    internal fun onVpnModeChangeFail(reason: String) {
        SdkUtils.logWarn(logTag, "vpn mode change failed: $reason")
        EventBus.getDefault().post(VpnModeChangeEvent(false))
    }

    /** Connects again with the permission already granted (a reconnect the app itself starts). */
    fun reconnectVpnWithoutPermission(callback: (Boolean?) -> Unit) {
        if (VpnService.prepare(appContext) != null) {
            callback(false)
            return
        }
        connecting = true
        val generation = locationRequests.next()
        startConnTs = System.currentTimeMillis()
        scope.launch {
            connectWithPermission(generation, null)
            callback(isConnected())
        }
    }

    override fun disconnectVpn() {
        disconnectVpnWithCallBack { disconnected ->
            SdkUtils.logInfo(logTag, "disconnect: $disconnected")
            // The home card leaves its loading state when a disconnect request fails.
            if (!disconnected) EventBus.getDefault().post(VpnDisConnFailedEvent())
        }
    }

    fun disconnectVpnWithCallBack(callback: (Boolean) -> Unit) {
        locationRequests.next()
        connecting = false
        disconnecting = true
        val manager = readyManager()
        scope.launch {
            val bean = Ref.ObjectRef<VpnInfoBean?>()
            val disconnected = realDisconnectVpnResult(bean, manager)
            disconnecting = false
            wasConnected = false
            EventBus.getDefault().post(statusEvent(bean.element, connected = false))
            callback(disconnected)
        }
    }

    override fun changeVpnMode() {
        val manager = readyManager()
        if (manager == null) {
            // Nothing connected: the new mode simply applies to the next connect.
            EventBus.getDefault().post(VpnModeChangeEvent(true))
            return
        }
        locationRequests.next()
        scope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { manager.changeMode() } }
            val status = result.getOrNull()?.entity?.status
            if (result.isFailure || (status != null && status != ConnStatus.ConnStatusSuccess && status != ConnStatus.ConnStatusInit)) {
                completeVpnModeChangeCancellation(modeChangeFailCallback())
            } else {
                EventBus.getDefault().post(VpnModeChangeEvent(true))
            }
        }
    }

    override fun changeVpnNode(callback: ValueCallback<Boolean>) {
        val current = getCurrentStatus()
        if (current?.entity?.status != ConnStatus.ConnStatusSuccess) {
            callback.onResult(true)
            return
        }
        val generation = locationRequests.next()
        scope.launch {
            val bean = VpnInfoBean().apply {
                mode = VpnUtils.getFitVpnMode(appContext)
                location = VpnUtils.getFitVpnLocation(appContext, mode)
                resetLocationsTryCount(location)
                if (location?.isCloudNode == true) exportId = VpnPrefs.getExportId()
            }
            val result = runCatching { changeVpnLocation(bean) }.getOrNull()
            completeConnection(generation) {
                callback.onResult(result?.entity?.status == ConnStatus.ConnStatusSuccess)
            }
        }
    }

    override fun isConnected(): Boolean = try {
        readyManager()?.vpnStatus?.entity?.status == ConnStatus.ConnStatusSuccess
    } catch (e: RemoteException) {
        false
    }

    fun isConnecting(): Boolean = connecting

    fun getCurrentStatus(): VpnInfoBean? = try {
        readyManager()?.vpnStatus
    } catch (e: RemoteException) {
        null
    }

    override fun startStatusQuery() {
        if (isPollingStatus) return
        isPollingStatus = true
        mainHandler.post(statusRunnable)
    }

    override fun stopStatusQuery() {
        isPollingStatus = false
        mainHandler.removeCallbacks(statusRunnable)
    }

    private fun pollStatus() {
        val status = getCurrentStatus()
        val connected = status?.entity?.status == ConnStatus.ConnStatusSuccess
        if (!connected && shouldSuppressDisconnectedStatus(wasConnected, connecting, disconnecting, status?.entity?.status)) {
            return
        }
        if (status == null && !wasConnected) return
        // A tunnel that was up went down without a disconnect request.
        if (wasConnected && !connected && !disconnecting) {
            EventBus.getDefault().post(VpnConnectionStatusEvent(true))
        }
        wasConnected = connected
        EventBus.getDefault().post(statusEvent(status, connected))
    }

    private fun statusEvent(status: VpnInfoBean?, connected: Boolean): VpnStatusEvent {
        val statistic = status?.entity?.statisticInfo
        val connectTime = status?.entity?.connectTime ?: 0L
        val duration = if (connected && connectTime > 0L) {
            DurationFormatter.format(vpnElapsedDuration(connectTime, System.currentTimeMillis()))
        } else {
            DurationFormatter.format(0)
        }
        return VpnStatusEvent(
            connected,
            status?.location?.currentDotBean?.name ?: VpnPrefs.getNode(),
            (status?.mode ?: VpnPrefs.getMode()).mode,
            if (connected) statistic?.sendQps?.toDouble() ?: 0.0 else 0.0,
            if (connected) statistic?.receiveQps?.toDouble() ?: 0.0 else 0.0,
            duration
        )
    }

    override fun requestVpnLocation() {
        if (!connecting) locationRequests.next()
        scope.launch { dispatchVpnLocationsNow(loadLocations()) }
    }

    private fun dispatchVpnLocationsNow(locations: List<VpnLocationBean>?) {
        dispatchVpnLocations(this, locations)
    }

    /** Fetches the node list into VpnLocationCacheManager; [then] runs once it is there. */
    @JvmOverloads
    fun refreshVpnLocation(then: Runnable? = null) {
        scope.launch { refreshLocationResult(this@VpnOperatorImplKt, loadLocations()); then?.run() }
    }

    /** Reloads the company's locations (the node list may have changed), then pings the one in use. */
    fun requestNodeDetection() {
        if (!VpnLocationCacheManager.isHasVpnLocation()) return requestVpnLocation()
        scope.launch {
            refreshLocationResult(this@VpnOperatorImplKt, loadLocations())
            val location = VpnUtils.getFitVpnLocation(appContext, VpnUtils.getFitVpnMode(appContext)) ?: return@launch
            performDetecting(VpnInfoBean().apply { this.location = location })
            applyNodeDetection(this@VpnOperatorImplKt, location)
        }
    }

    /** The server's location list, or the last one it answered when the request fails. */
    private suspend fun loadLocations(): List<VpnLocationBean>? = withContext(Dispatchers.IO) {
        val response = try {
            api.getVpnList().takeIf { it.code == 0 }
                ?.also { unnamed.ResponseCache.getInstance().put(it, locationsCacheKey()) }
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "request vpn locations failed", e)
            null
        } ?: runCatching { loadCachedVpnLocations() }.getOrNull()?.takeIf { it.code == 0 }
        listUtils.toLocationList(response?.data)
    }

    private fun locationsCacheKey(): String = unnamed.HashUtils.getStringMd5("/api/vpn/list").lowercase()

    /** The server took the connection away: polling shows it as it is now. */
    fun onDisposition() {
        connecting = false
        mainHandler.post { pollStatus() }
    }

    fun logout() {
        stopStatusQuery()
        locationRequests.next()
        val manager = readyManager()
        scope.launch {
            realDisconnectVpnResult(Ref.ObjectRef(), manager)
            communicate.unbindService()
        }
        VpnLocationCacheManager.setVpnLocBeans(null)
        VpnLocationCacheManager.setNetworkVpnLocBeans(null)
        wasConnected = false
        connecting = false
    }

    override fun destroy() {
        stopStatusQuery()
        communicate.unbindService()
    }
}
