/*
 * Snapshots of a connection waiting on (or done with) a second factor, which the VPN service
 * hands to clients instead of the live bean: copies, so later changes to the live connection do
 * not show through.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** Code of a second-factor challenge that was cancelled or overtaken by a newer operation. */
internal const val MFA_CANCELLED_CODE = 20210008

private fun copyOf(bean: VpnInfoBean): VpnInfoBean {
    val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(bean) } }.toByteArray()
    return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as VpnInfoBean }
}

/** The connection without its error: as it waits for the second factor, or as it ended after it (the bean's own status). */
internal fun pendingMfaView(bean: VpnInfoBean): VpnInfoBean = copyOf(bean).apply {
    entity.errorCode = 0
    entity.errorMessage = null
}

/** A waiting challenge that a newer connect, disconnect or disposition made void. */
internal fun invalidatedMfaView(bean: VpnInfoBean): VpnInfoBean = copyOf(bean).apply {
    entity.status = ConnStatus.ConnStatusOther
    entity.errorCode = MFA_CANCELLED_CODE
}

/** A challenge the user cancelled. */
internal fun cancelledMfaView(bean: VpnInfoBean): VpnInfoBean = copyOf(bean).apply {
    entity.status = ConnStatus.ConnStatusUserBreak
    entity.errorCode = MFA_CANCELLED_CODE
}

/** The tunnel came up at timeMs: the connected time counts from there. */
internal fun recordVpnConnectedTime(bean: VpnInfoBean, timeMs: Long) {
    bean.entity.connectTime = timeMs
}
