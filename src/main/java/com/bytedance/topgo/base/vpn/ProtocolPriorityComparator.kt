/*
 * Sorts FinalVpnProtocol values by ascending priority, so a lower priority value comes first.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol

private class ProtocolPriorityComparator<T> : Comparator<FinalVpnProtocol> {
    override fun compare(last: FinalVpnProtocol, sort: FinalVpnProtocol): Int {
        return compareValues(last.priority, sort.priority)
    }
}
