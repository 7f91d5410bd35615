/*
 * Holds the server's ZTNA setting (proxyEnable, defaultVpnMode, speed test) and the protocol the
 * user selected, both kept in ZtnaUserPreference, and decides from them which protocol a connect
 * uses. The setting is fetched from /api/network/v1/ztna/setting when none is cached yet.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.bean.ZtnaStartParams
import kotlinx.coroutines.runBlocking
import unnamed.SdkUtils

class ZtnaSettingManager private constructor(
    private val preference: ZtnaUserPreference = ZtnaUserPreference(),
) {
    companion object {
        private const val TAG = "ZtnaSettingManager"

        /** The TUN address of a ZTNA session; the engine's DNS (30.99.0.2) sits in the same /24. */
        private const val TUN_ADDRESS = "30.99.0.1"
        private const val TUN_PREFIX = 24
        private const val TUN_MTU = 1400

        @Volatile
        private var instance: ZtnaSettingManager? = null

        @JvmStatic
        fun getInstance(): ZtnaSettingManager =
            instance ?: synchronized(this) { instance ?: ZtnaSettingManager().also { instance = it } }
    }

    @Volatile
    var cachedSetting: ZtnaSettingBean? = preference.getSetting()
        private set

    var selectedMode: FinalVpnProtocol?
        get() = preference.getSelectedMode()
        set(value) {
            if (value != null) preference.setSelectedMode(value)
        }

    /** A null setting keeps the stored one (the server answered nothing new). */
    fun updateCachedSetting(setting: ZtnaSettingBean?) {
        if (setting == null) return
        preference.saveSetting(setting)
        cachedSetting = setting
    }

    /** Fetches the setting from the server and caches a successful answer; returns what is cached. */
    suspend fun fetchSetting(): ZtnaSettingBean? {
        val result = ZtnaConfigFetcher().fetchSetting()
        if (result.isSuccess) {
            updateCachedSetting(result.data)
        } else {
            SdkUtils.logWarn(TAG, "fetchSetting failed code=${result.code} message=${result.message}")
        }
        return cachedSetting
    }

    /**
     * Which protocol a connect uses. Blocking (it may fetch the setting), so callers run it off the
     * main thread. The proxy is chosen only when the server enables it and the user selected it, or
     * selected nothing yet and the server's default is the gateway; otherwise the WireGuard mode the
     * user selected, else the current WireGuard mode.
     */
    fun resolveModeDecision(currentWireGuardMode: VpnInfoBean.VpnMode): ZtnaModeDecision {
        val wireGuard = FinalVpnProtocol.fromWireGuardMode(currentWireGuardMode).takeIf { it.isWireGuard }
            ?: FinalVpnProtocol.SPLIT
        val selected = selectedMode
        val selectedWireGuard = selected?.takeIf { it.isWireGuard } ?: wireGuard
        val setting = cachedSetting ?: runCatching { runBlocking { fetchSetting() } }
            .onFailure { SdkUtils.logError(TAG, "fetchSetting error", it) }.getOrNull()
        return decide(setting, selected, selectedWireGuard).also { decision ->
            if (selected == null && decision.fallbackReason == ZtnaFallbackReason.INIT_FROM_SERVER_DEFAULT) {
                selectedMode = decision.finalProtocol
            }
        }
    }

    internal fun decide(
        setting: ZtnaSettingBean?,
        selected: FinalVpnProtocol?,
        wireGuard: FinalVpnProtocol,
    ): ZtnaModeDecision = when {
        setting == null -> ZtnaModeDecision(wireGuard, ZtnaFallbackReason.SETTING_UNAVAILABLE)
        !setting.proxyEnable -> ZtnaModeDecision(
            wireGuard,
            if (selected?.isProxy == true) ZtnaFallbackReason.SERVER_DISABLED_ZTNA else null
        )
        selected == null -> ZtnaModeDecision(
            if (setting.isDefaultTGW) FinalVpnProtocol.PROXY else wireGuard,
            ZtnaFallbackReason.INIT_FROM_SERVER_DEFAULT
        )
        else -> ZtnaModeDecision(if (selected.isProxy) FinalVpnProtocol.PROXY else wireGuard)
    }

    fun buildStartParams(): ZtnaStartParams = ZtnaStartParams().apply {
        mtu = TUN_MTU
        tunAddress = TUN_ADDRESS
        tunPrefix = TUN_PREFIX
    }
}
