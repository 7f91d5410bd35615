/** The account page of the earlier layout for LDAP accounts (DispatchConsumer 8 keeps its ticks). */
package com.bytedance.topgo.fragment

class LoginAccountLdapFragment : LoginAccountFragment() {
    override val agreementKind = 8
}
