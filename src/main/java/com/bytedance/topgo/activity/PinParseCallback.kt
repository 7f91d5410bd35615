/*
 * Hears the end of a cast PIN lookup that found no device (true: the PIN names no device).
 */
package com.bytedance.topgo.activity

fun interface PinParseCallback {
    fun onResult(result: Boolean)
}
