/*
 * Pairs a ZTNA fetch result with how long the fetch took.
 */
package com.bytedance.topgo.base.vpn.ztna

internal data class TimedZtnaFetch<out T>(
    val result: ZtnaFetchResult<T>,
    val durationMs: Long
)
