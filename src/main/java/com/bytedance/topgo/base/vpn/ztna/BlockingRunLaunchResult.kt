/*
 * Pairs the thread running a blocking run with an optional result code already known at launch.
 */
package com.bytedance.topgo.base.vpn.ztna

internal data class BlockingRunLaunchResult(
    val immediateResultCode: Int?,
    val runThread: Thread,
)
