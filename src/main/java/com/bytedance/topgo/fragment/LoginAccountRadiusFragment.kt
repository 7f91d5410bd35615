/** The account page of the earlier layout for RADIUS accounts (DispatchConsumer 9 keeps its ticks). */
package com.bytedance.topgo.fragment

class LoginAccountRadiusFragment : LoginAccountFragment() {
    override val agreementKind = 9
}
