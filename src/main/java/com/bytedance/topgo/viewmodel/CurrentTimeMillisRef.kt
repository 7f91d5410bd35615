/*
 * Wraps System.currentTimeMillis as a function value so the clock can be passed in.
 */
package com.bytedance.topgo.viewmodel

private object CurrentTimeMillisRef : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
