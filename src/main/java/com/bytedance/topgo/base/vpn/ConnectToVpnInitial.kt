/*
 * Replaces the shared bean reference with the bean returned by performDetecting.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import kotlin.jvm.internal.Ref

internal suspend fun VpnOperatorImplKt.connectToVpnInitial(bean: Ref.ObjectRef<VpnInfoBean?>) {
    bean.element = performDetecting(bean.element)
}
