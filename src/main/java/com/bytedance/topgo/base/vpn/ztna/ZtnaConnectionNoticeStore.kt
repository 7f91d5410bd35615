/*
 * Persists one connection notice as JSON in MMKV and decides when its pending code may be shown.
 * update records disabled or kicked state and sets a pending code; getAndPopVisibleCode later
 * clears that code and returns it only while it is still valid. Each method rereads storage inside
 * locked, so nothing is cached between calls.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.TopGoApplication
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import unnamed.AppConfig
import unnamed.SdkUtils

internal class ZtnaConnectionNoticeStore(private val now: () -> Long = System::currentTimeMillis) {

    private val gson: Gson
        get() = TopGoApplication.getGson()

    /**
     * A getter, so the instance is looked up by ID on every access rather than held in a field.
     */
    private val mmkv: MMKV
        get() = MMKV.mmkvWithID("ztna_connection_notice")

    fun clear() {
        // Drops only the pending code and keeps the disabled and kick fields, so later dedup and
        // disable checks still work; logs only when a code was dropped or the write failed.
        locked { kv ->
            val notice = read(kv)
            val previousCode = notice.code
            notice.code = null
            val stored = kv.encode(NOTICE, gson.toJson(notice))
            if (previousCode != null || !stored) {
                logNotice("store.clear code=$previousCode disabled=${isDisabled(notice)} stored=$stored")
            }
        }
    }

    fun getAndPopVisibleCode(): Int? = locked { kv ->
        val notice = read(kv)
        val pendingCode = notice.code ?: return@locked null

        // The code is cleared before visibility is decided, so a stale code is discarded rather
        // than kept for a later call.
        notice.code = null
        val stored = kv.encode(NOTICE, gson.toJson(notice))
        val visibleCode = when (pendingCode) {
            // device disabled: visible only while the device is still disabled
            12200058 -> pendingCode.takeIf { isDisabled(notice) }
            // kicked: visible only within KICK_TTL_MS after the kick
            12200057 -> {
                // Example: kickedAt 1,000 and now 1,000 + 86,400,000 gives exactly KICK_TTL_MS,
                // which is outside the half-open range, so the result is null; a negative
                // difference is also null.
                pendingCode.takeIf { now() - notice.kickedAt in 0 until KICK_TTL_MS }
            }
            else -> null
        }

        logNotice(
            "store.consume " +
                "code=$pendingCode " +
                "visibleCode=$visibleCode " +
                "stored=$stored"
        )
        visibleCode
    }

    fun isDeviceDisabled(): Boolean = locked { kv ->
        isDisabled(read(kv))
    }

    fun reset() {
        locked { kv ->
            kv.clearAll()
            logNotice("store.reset")
        }
    }

    fun update(
        code: Int,
        disconnected: Boolean,
        kickTaskId: String?,
        disabledExpiredAt: Long = 0L,
    ) {
        locked { kv ->
            if (!AppConfig.getInstance().containsKey("lgn")) {
                return@locked
            }

            val notice = read(kv)
            val previousCode = notice.code
            val previousDisabled = notice.disabled
            val previousDisabledExpiredAt = notice.disabledExpiredAt
            val previousKickTaskId = notice.kickTaskId
            when (code) {
                // device disabled
                12200058 -> {
                    // Only a fresh disable sets a pending code; repeats while already disabled
                    // just refresh the expiry.
                    if (!isDisabled(notice)) {
                        notice.code = code
                    }
                    notice.disabled = true
                    notice.disabledExpiredAt = disabledExpiredAt
                }
                // device enabled again
                0 -> {
                    notice.disabled = false
                    notice.disabledExpiredAt = 0
                    if (notice.code == 12200058) {
                        notice.code = null
                    }
                }
                // kicked from the network
                12200057 -> {
                    // Kicks count only when the connection actually dropped, and a disabled device
                    // suppresses kick notices.
                    if (!disconnected || isDisabled(notice)) {
                        return@locked
                    }
                    // Blank task IDs are treated as absent. A repeated task ID, or a repeated kick
                    // with no ID while a kick code is still pending, is ignored.
                    val taskId = kickTaskId?.takeIf { !it.isBlank() }
                    if (taskId != null && taskId == notice.kickTaskId) {
                        return@locked
                    }
                    if (taskId == null && notice.code == code) {
                        return@locked
                    }
                    notice.kickTaskId = taskId
                    notice.kickedAt = now()
                    notice.code = code
                }
                else -> return@locked
            }
            val stored = kv.encode(NOTICE, gson.toJson(notice))
            // Logs only on a failed write or a real change, so repeated identical updates stay
            // quiet.
            if (!stored ||
                previousCode != notice.code ||
                previousDisabled != notice.disabled ||
                previousDisabledExpiredAt != notice.disabledExpiredAt ||
                previousKickTaskId != notice.kickTaskId
            ) {
                logNotice(
                    "store.update code=$code " +
                        "previousCode=$previousCode " +
                        "pendingCode=${notice.code} " +
                        "disabled=${notice.disabled} " +
                        "expiredAt=${notice.disabledExpiredAt} " +
                        "disconnected=$disconnected " +
                        "hasKickTask=${notice.kickTaskId?.isNotBlank() == true} " +
                        "stored=$stored"
                )
            }
        }
    }

    // disabledExpiredAt is in seconds; a value <= 0 means the device stays disabled
    private fun isDisabled(notice: Notice): Boolean {
        // Example: disabledExpiredAt 1,700 with now at 1,699,000 ms gives 1,699 < 1,700, so the
        // device is still disabled; at 1,700,000 ms it has expired.
        return notice.disabled &&
            (notice.disabledExpiredAt <= 0 || now() / 1000 < notice.disabledExpiredAt)
    }

    private fun <T> locked(block: (MMKV) -> T): T {
        // Takes the in-process monitor first, then MMKV's lock, and releases the latter in finally
        // so a throwing block cannot leave it held.
        return synchronized(LOCK) {
            mmkv.let { kv ->
                kv.lock()
                try {
                    block(kv)
                } finally {
                    kv.unlock()
                }
            }
        }
    }

    private fun logNotice(message: String) {
        SdkUtils.logInfo("ZtnaConnectionNoticeStore", " (ztna) [ZTNA][disposition] " + message)
    }

    private fun read(kv: MMKV): Notice {
        // A missing key (Gson returns null for null input) or unparsable JSON yields a fresh
        // default Notice.
        return runCatching {
            gson.fromJson(
                kv.decodeString(NOTICE, null),
                Notice::class.java
            )
        }.getOrNull() ?: Notice()
    }

    class Notice(
        var code: Int? = null,
        var disabled: Boolean = false,
        var disabledExpiredAt: Long = 0,
        var kickTaskId: String? = null,
        var kickedAt: Long = 0,
    )

    companion object {
        private const val KICK_TTL_MS = 24 * 60 * 60 * 1000L
        private const val NOTICE = "notice"
        private val LOCK = Any()
    }
}
