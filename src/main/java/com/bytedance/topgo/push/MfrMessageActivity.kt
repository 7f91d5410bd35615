/*
 * Opened when the user taps a push notification delivered through a phone maker's channel: the
 * message JSON (extra "body") decides where the app goes (ActionRunnable 17), then this page
 * closes.
 */
package com.bytedance.topgo.push

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import unnamed.ActionRunnable

class MfrMessageActivity : AppCompatActivity() {
    val TAG = "MfrMessageActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val body = intent?.getStringExtra(EXTRA_BODY)
        ActionRunnable(17, body ?: "", this).run()
        finish()
    }

    companion object {
        const val EXTRA_BODY = "body"
    }
}
