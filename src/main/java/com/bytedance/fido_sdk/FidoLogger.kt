/*
 * Logging seam of the FIDO SDK. Every class logs through FidoLogger.logger, which writes to logcat
 * unless the host app sets its own Logger. Debug messages are built lazily and only when the logger
 * is debug-enabled.
 */
package com.bytedance.fido_sdk

import android.util.Log

object FidoLogger {
    interface Logger {
        fun d(tag: String, msg: () -> String)
        fun i(tag: String, msg: String)
        fun w(tag: String, msg: String, t: Throwable? = null)
        fun e(tag: String, msg: String, t: Throwable? = null)
    }

    /** Writes to logcat; debug lines only when debug is true. */
    class LogcatLogger(private val debug: Boolean = false) : Logger {
        override fun d(tag: String, msg: () -> String) {
            if (debug) Log.d(tag, msg())
        }

        override fun i(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        override fun w(tag: String, msg: String, t: Throwable?) {
            Log.w(tag, msg, t)
        }

        override fun e(tag: String, msg: String, t: Throwable?) {
            Log.e(tag, msg, t)
        }
    }

    @JvmField
    @Volatile
    var logger: Logger = LogcatLogger()

    @JvmStatic
    fun getLogger(): Logger = logger
}
