/*
 * Wraps a callback so each LoginResult it receives is passed to MainActivity.performDefaultOtp.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.LoginResult

internal class PerformDefaultOtpCallback(private val receiver: MainActivity) : (LoginResult) -> Unit {
                override operator fun invoke(p1: LoginResult) {
                    receiver.performDefaultOtp(p1)
                }
            }
