/*
 * Traffic of the ZTNA session as the engine last reported it: totals, rates in bytes per second
 * and when the report came.
 */
package com.bytedance.topgo.base.vpn.ztna

data class ZtnaTrafficSnapshot(
    val sendBytes: Long = 0L,
    val receiveBytes: Long = 0L,
    val sendQps: Double = 0.0,
    val receiveQps: Double = 0.0,
    val lastTrafficUpdateAt: Long = 0L,
)
