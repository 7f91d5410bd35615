/*
 * The debug gate of the About page: the password is the first six characters of the device id's
 * MD5, in capitals (the page asks for it only for device ids of at least six characters).
 */
package com.bytedance.topgo.activity

import java.util.Locale
import unnamed.HashUtils

fun isMd5Equals(password: String, deviceId: String): Boolean =
    password.isNotEmpty() && password == HashUtils.getStringMd5(deviceId).take(6).uppercase(Locale.ENGLISH)
