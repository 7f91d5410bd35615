/*
 * Runs the disconnect on the IO dispatcher and returns whether it succeeded, updating the shared
 * bean along the way.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun realDisconnectVpnResult(bean: Ref.ObjectRef<VpnInfoBean?>, manager: VpnManager?): Boolean =
    withContext(Dispatchers.IO) { tryDisconnectVpn(bean, manager) }
