/*
 * Delegates to serverListFailure with the same server-list fetch and recorder, returning its
 * ZtnaStartResult unchanged.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.bean.ZtnaStartResult

private suspend fun ZtnaConfigFetcher.serverListFirstFailure(
    fetch: TimedZtnaFetch<ZtnaServerListBean>,
    recorder: ZtnaPhaseRecorder,
): ZtnaStartResult? = serverListFailure(fetch, recorder)
