/*
 * Shows why a sign-in failed (the server's message and code, e.g. after a third-party sign-in)
 * with a button back to the previous page.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.volcengine.corplink.R
import unnamed.BaseFragment
import unnamed.ClickHandler3

class LoginErrorTipsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_error_tips, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both values are read from the fragment's arguments, and neither has to be there.
        val message = arguments?.getString("message")
        // getInt gives 0 when the key is absent, and the elvis gives 0 when there are no
        // arguments, so the code line always shows a number.
        val code = arguments?.getInt("code") ?: 0
        // A null or empty message falls back to the default text.
        view.findViewById<TextView>(R.id.tv_error_message).text =
            if (message.isNullOrEmpty()) getString(R.string.login_error_default) else message
        view.findViewById<TextView>(R.id.tv_error_code).text = getString(R.string.login_error_code, code)
        // The button and the back arrow share ClickHandler3 kind 14, so both act the same.
        view.findViewById<View>(R.id.btn_error_back).setOnClickListener(ClickHandler3(this, 14))
        view.findViewById<View>(R.id.iv_login_back).setOnClickListener(ClickHandler3(this, 14))
    }
}
