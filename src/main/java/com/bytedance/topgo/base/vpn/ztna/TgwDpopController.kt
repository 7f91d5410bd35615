/*
 * Registers a device-key signer with the TGW API and switches DPoP on or off around it. prepare()
 * must run first and only once per cycle: it resolves a BOUND key, builds a signer from it and
 * registers it. enable() then asks the API to enable signing only when a signer survived, passing
 * the stored clock offset. close() undoes this in order, disabling before unregistering, and
 * resets the cycle. Every API call goes through callSdk, so failures are logged and lead to a
 * fallback instead of escaping to the caller.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.content.Context

import com.bytedance.topgo.base.dpop.DpopKeyError
import com.bytedance.topgo.base.dpop.DpopKeyException
import com.bytedance.topgo.base.dpop.DpopKeyState
import com.tencent.mmkv.MMKV

import java.io.Closeable
import java.util.concurrent.TimeUnit

import unnamed.DpopKeySnapshot
import unnamed.DpopSessionManager
import unnamed.SdkUtils
import unnamed.deviceKeyAlias
import unnamed.dpopKeyStore

/**
 * Each dependency is passed in as a function; open() binds them to the key store, the session flag
 * and stored settings.
 */
internal class TgwDpopController(
    private val api: TgwDpopApi,
    private val cachedEnabled: () -> Boolean?,
    private val loadBoundKey: () -> DpopKeySnapshot?,
    private val loadOffsetSeconds: () -> Int,
    private val createSigner: (DpopKeySnapshot) -> TgwDeviceSigner,
) : Closeable {
    /**
     * Non-null from the moment createSigner returns until close(); close() uses it to decide
     * whether unregister is needed.
     */
    private var signer: TgwDeviceSigner? = null
    private var prepared = false
    /**
     * True only after setEnabled(true, …) returned 0, so close() sends a disable call only when
     * one is owed.
     */
    private var dpopEnabled = false

    @Synchronized
    fun prepare() {
        // A second prepare() throws IllegalStateException until close() resets the flag.
        check(!prepared)
        try {
            resolveKey()?.let { key ->
                signer = createSigner(key)
                // A failed register goes to close(), which clears the signer so enable() later
                // sees no signer.
                if (!callSdk("device_signer") { api.register(requireNotNull(signer)) }) close()
            }
        } catch (error: Exception) {
            SdkUtils.logWarn(
                "TgwDpopController",
                "device_signer unavailable: ${if (error is DpopKeyException) error.error.name else error.javaClass.simpleName}"
            )
            close()
        }
        // Set even when no key was found or registration failed, so enable() can still run and
        // send setEnabled(false, 0).
        prepared = true
    }

    @Synchronized
    fun enable() {
        check(prepared)
        // Signing is requested only when a signer survived prepare().
        val enabled = signer != null
        if (callSdk("dpop_enable") {
                SdkUtils.logInfo("TgwDpopController", "setEnabled true")
                // The offset is read inside the guarded block, so a failure there, such as
                // toIntExact overflowing, counts as -6.
                api.setEnabled(enabled, if (enabled) loadOffsetSeconds() else 0)
            }
        ) {
            dpopEnabled = enabled
        } else {
            // After a failed enable, disabling is sent again explicitly, then close() unregisters
            // the signer.
            if (enabled) callSdk("dpop_disable") {
                SdkUtils.logInfo("TgwDpopController", "setEnabled false, 0")
                api.setEnabled(false, 0)
            }
            close()
        }
    }

    @Synchronized
    override fun close() {
        // Calling it twice makes no second API call, because both flags are already cleared.
        prepared = false
        if (dpopEnabled) {
            dpopEnabled = false
            callSdk("dpop_disable") { api.setEnabled(false, 0) }
        }
        if (signer != null) {
            signer = null
            callSdk("unregister_signer", api::unregister)
        }
    }

    /**
     * A cached flag of null means unknown, and loading goes on; only an explicit false skips it.
     * Load errors such as KEY_MISMATCH or a null alias are logged here and treated as no key.
     */
    private fun resolveKey(): DpopKeySnapshot? { return try {
        if (cachedEnabled() == false) return null
        val key = loadBoundKey() ?: return null
        key.takeIf { it.state == DpopKeyState.BOUND }
    } catch (error: Exception) {
        SdkUtils.logWarn(
            "TgwDpopController",
            "device_key unavailable: ${if (error is DpopKeyException) error.error.name else error.javaClass.simpleName}"
        )
        null
    } }

    // A thrown exception is reported as code -6; any non-zero result counts as a failure.
    private fun callSdk(op: String, block: () -> Int): Boolean {
        val result = try {
            block()
        } catch (error: Exception) {
            SdkUtils.logWarn(
                "TgwDpopController",
                "$op failed: -6, reason=${if (error is DpopKeyException) error.error.name else error.javaClass.simpleName}"
            )
            return false
        }
        if (result != 0) SdkUtils.logWarn("TgwDpopController", "$op failed: $result")
        return result == 0
    }

    companion object {
        /**
         * loadBoundKey throws KEY_MISMATCH when the loaded key's id differs from the indexed
         * record. The offset conversion truncates, for example 5500 ms becomes 5 s. The signer
         * runs signRaw through store.execute.
         */
        fun open(context: Context): TgwDpopController {
            val store = context.dpopKeyStore
            val alias = context.deviceKeyAlias
            return TgwDpopController(
                api = NativeTgwDpopApi.INSTANCE,
                cachedEnabled = DpopSessionManager::isMasterEnabled,
                loadBoundKey = {
                    store.findIndexedKey(alias!!)?.let { record ->
                        store.loadBoundKey(record.ref).also { key ->
                            if (key.deviceKeyId != record.deviceKeyId) throw DpopKeyException(DpopKeyError.KEY_MISMATCH)
                        }
                    }
                },
                // Stored OTP clock offset, converted from milliseconds to seconds.
                loadOffsetSeconds = {
                    Math.toIntExact(
                        TimeUnit.MILLISECONDS.toSeconds(
                            MMKV.mmkvWithID("multi_process_kv").decodeLong("otp_time_diff")
                        )
                    )
                },
                createSigner = { snapshot ->
                    TgwDeviceSigner { input -> store.execute { store.signRaw(snapshot, input as ByteArray) } }
                },
            )
        }
    }
}
