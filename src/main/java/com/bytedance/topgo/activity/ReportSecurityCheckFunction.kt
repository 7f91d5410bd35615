/*
 * Wraps SecurityConfigViewModel.reportSecurityCheck as a function object, so a list of security
 * configs can be passed wherever a callback is expected.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.SecurityConfig
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel

internal class ReportSecurityCheckFunction(private val receiver: SecurityConfigViewModel) : (List<SecurityConfig>) -> Unit {
        override operator fun invoke(p1: List<SecurityConfig>) {
            receiver.reportSecurityCheck(p1)
        }
    }
