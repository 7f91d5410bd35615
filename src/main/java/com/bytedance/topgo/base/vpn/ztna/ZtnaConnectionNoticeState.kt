/*
 * Process-wide facade that forwards every call to one lazily created notice store, so all callers
 * share the same persisted state and lock; update's defaults pass no kick task and a disable time
 * that never expires.
 */
package com.bytedance.topgo.base.vpn.ztna

object ZtnaConnectionNoticeState {
    private val store: ZtnaConnectionNoticeStore by lazy {
        ZtnaConnectionNoticeStore()
    }

    fun clear() {
        store.clear()
    }

    fun getAndPopVisibleCode(): Int? = store.getAndPopVisibleCode()

    fun isDeviceDisabled(): Boolean = store.isDeviceDisabled()

    fun reset() {
        store.reset()
    }

    fun update(
        code: Int,
        disconnected: Boolean,
        kickTaskId: String? = null,
        disabledExpiredAt: Long = 0L,
    ) {
        store.update(
            code = code,
            disconnected = disconnected,
            kickTaskId = kickTaskId,
            disabledExpiredAt = disabledExpiredAt,
        )
    }
}
