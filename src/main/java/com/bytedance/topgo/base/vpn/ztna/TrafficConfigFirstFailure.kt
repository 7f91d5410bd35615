/*
 * Delegates to trafficConfigFailure with the same traffic-config fetch and recorder, returning its
 * ZtnaStartResult unchanged, as a private extension on ZtnaConfigFetcher.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaStartResult
import com.bytedance.topgo.bean.ZtnaTrafficConfigBean

private suspend fun ZtnaConfigFetcher.trafficConfigFirstFailure(
    fetch: TimedZtnaFetch<ZtnaTrafficConfigBean>,
    recorder: ZtnaPhaseRecorder,
): ZtnaStartResult? = trafficConfigFailure(fetch, recorder)
