/*
 * Keeps one VPN connection notice record as Gson JSON under the "notice" key of a dedicated MMKV
 * instance, together with a "query" token that ties a status update to the request that started
 * it. Every public operation runs through locked, which holds a process-wide monitor and the MMKV
 * lock for the whole read-modify-write. beginQuery stores a fresh UUID, and update applies only
 * while that UUID is still stored. Both forceOffline and a completed update remove the token, so
 * late replies are dropped.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.TopGoApplication
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.util.UUID
import unnamed.AppConfig

object VpnConnectionState {
    private val lock = Any()

    data class Notice(
        var disabled: Boolean = false,
        var expiredAt: Long = 0,
        var message: String = "",
        var pendingNoticeCode: Int? = null,
    )

    fun read(): Notice = locked(::read)

    // Returns the notice with its pending code while clearing that code in storage.
    fun getAndPopNotice(): Notice = locked { mmkv ->
        read(mmkv).also {
            val pendingNoticeCode = it.pendingNoticeCode
            it.pendingNoticeCode = null
            // The stored copy loses the pending code so it is handed out once, while the returned
            // copy keeps it.
            save(mmkv, it)
            it.pendingNoticeCode = pendingNoticeCode
        }
    }

    fun reset() {
        locked { it.clearAll() }
    }

    fun beginQuery(): String? = locked { mmkv ->
        if (!isLoggedIn()) null else UUID.randomUUID().toString()
            .also { mmkv.encode("query", it) }
    }

    fun finishQuery(query: String) {
        locked { mmkv ->
            if (mmkv.decodeString("query", null) == query) mmkv.removeValueForKey("query")
        }
    }

    fun forceOffline(message: String) {
        locked { mmkv ->
            if (isLoggedIn()) {
                mmkv.removeValueForKey("query")
                val record = read(mmkv)
                record.pendingNoticeCode = 10220023
                if (!record.disabled) record.message = message
                save(mmkv, record)
            }
        }
    }

    fun update(disabled: Boolean, expiredAt: Long, message: String, query: String? = null): Boolean? =
        locked { mmkv ->
            if (!isLoggedIn()) return@locked null
            // A null query skips this check, and a replaced or removed query returns null without
            // touching the record.
            if (query != null && mmkv.decodeString("query", null) != query) return@locked null
            mmkv.removeValueForKey("query")
            val record = read(mmkv)
            // Example: the stored disabled is true and the update passes false, so becameEligible
            // is true, the message is cleared and expiredAt becomes 0.
            val becameEligible = record.disabled && !disabled
            if (disabled && !record.disabled) record.pendingNoticeCode = 10220024
            // Only the code set on disabling is cleared here, so a code left by forceOffline
            // survives re-enabling.
            if (!disabled && record.pendingNoticeCode == 10220024) record.pendingNoticeCode = null
            record.disabled = disabled
            record.expiredAt = if (disabled) expiredAt else 0L
            when {
                disabled -> record.message = message
                becameEligible -> record.message = ""
            }
            save(mmkv, record)
            becameEligible
        }

    fun clear() {
        locked { mmkv -> save(mmkv, read(mmkv).also { it.pendingNoticeCode = null }) }
    }

    private val mmkv get() = MMKV.mmkvWithID("vpn_connection_notice")
    private val gson: Gson get() = TopGoApplication.getGson()

    private fun <T> locked(block: (MMKV) -> T): T = synchronized(lock) {
        val mmkv = mmkv
        mmkv.lock()
        try {
            block(mmkv)
        } finally {
            mmkv.unlock()
        }
    }

    fun isLoggedIn(): Boolean = AppConfig.getInstance().containsKey("lgn")

    /**
     * Missing or unparsable JSON yields a default Notice.
     */
    private fun read(mmkv: MMKV): Notice =
        runCatching { gson.fromJson(mmkv.decodeString("notice", null), Notice::class.java) }
            .getOrNull() ?: Notice()

    private fun save(mmkv: MMKV, notice: Notice) {
        check(mmkv.encode("notice", gson.toJson(notice)))
    }
}
