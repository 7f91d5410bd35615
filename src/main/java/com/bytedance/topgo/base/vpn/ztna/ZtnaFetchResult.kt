/*
 * Outcome of one ZTNA control-plane call: the server's data, code, message and action, and
 * whether the call failed before the server answered.
 */
package com.bytedance.topgo.base.vpn.ztna

import java.io.Serializable

data class ZtnaFetchResult<T>(
    val data: T? = null,
    val code: Int = 0,
    val message: String = "",
    val action: String = "",
    val isNetworkError: Boolean = false,
) : Serializable {
    val isSuccess: Boolean
        get() = code == 0 && !isNetworkError
}
