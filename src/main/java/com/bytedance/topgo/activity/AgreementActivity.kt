/*
 * Shows one agreement the company's server supplied (About's user agreement and privacy policy
 * rows): the "title" extra in the title bar and the "content" extra, which may hold HTML with
 * links, as text.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bytedance.topgo.base.BaseActivity
import com.volcengine.corplink.R

class AgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        setToolbar(intent.getStringExtra("title"), false)
        val content = findViewById<TextView>(R.id.tv_content)
        content.text = HtmlCompat.fromHtml(intent.getStringExtra("content") ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        content.movementMethod = LinkMovementMethod.getInstance()
    }
}
