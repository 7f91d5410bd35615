/*
 * Sends every status change through one update callback that takes a status code and an optional
 * token. authorize checks active before each step and only requests a token when the first update
 * answers 3002, then retries once.
 */
package com.bytedance.topgo.base.vpn.ztna

class ZtnaConnectionAuthorizer(
    private val update: suspend (Int, String?) -> ZtnaFetchResult<Any?>,
) {
    suspend fun reportOffline(token: String? = null): ZtnaFetchResult<Any?> =
        update(0, token)

    suspend fun authorize(
        active: () -> Boolean,
        requestToken: suspend () -> ZtnaFetchResult<Any?>,
    ): ZtnaFetchResult<Any?> {
        if (!active()) return cancelled()
        val first = update(1, null)
        // 3002: the server asks for a token before going online
        if (first.code != 3002) return first
        if (!active()) return cancelled()
        val token = requestToken()
        // Only code 0 counts as a successful token request; any other result ends authorization
        // and is returned as is.
        if (token.code != 0) return token
        if (!active()) return cancelled()
        return update(1, null)
    }

    private fun cancelled() =
        ZtnaFetchResult<Any?>(code = 20210008)
}
