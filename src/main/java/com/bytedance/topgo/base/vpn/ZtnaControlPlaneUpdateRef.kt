/*
 * Wraps a control-plane request as a suspend function value, forwarding code and text to its
 * update call and returning that fetch result.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.vpn.ztna.ZtnaControlPlaneRequest
import com.bytedance.topgo.base.vpn.ztna.ZtnaFetchResult

private class ZtnaControlPlaneUpdateRef(
    private val receiver: ZtnaControlPlaneRequest
) {
    internal suspend operator fun invoke(code: Int, text: String): ZtnaFetchResult<*> {
        return receiver.update(code, text)
    }
}
