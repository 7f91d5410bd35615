/*
 * The company-account sign-in of the second version: three tabs, password, mobile code and e-mail
 * code, each its own page.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.volcengine.corplink.R

/**
 * Holds the three sign-in tabs. factoryKind 15 is the RepairAction kind for the shared model.
 */
class LoginV2FeilianFragment : LoginV2BaseFragment() {
    override val logTag = "LoginV2FeilianFragment"
    override val factoryKind = 15

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_v2_feilian, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = listOf<TextView>(view.findViewById(R.id.tab_login_pwd), view.findViewById(R.id.tab_login_mobile), view.findViewById(R.id.tab_login_email))
        // Each entry is a factory, so every tap builds a new page. Returning to a tab starts that
        // page afresh, and whatever was typed before is gone.
        val pages = listOf({ LoginV2FeilianPwdFragment() }, { LoginV2FeilianMobileFragment() }, { LoginV2FeilianEmailFragment() })
        fun select(index: Int) {
            tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
            // commitAllowingStateLoss lets a tap made after the state was saved go through without
            // an exception, though that change can be lost if the fragment is restored.
            childFragmentManager.beginTransaction().replace(R.id.feilian_container, pages[index]() as Fragment).commitAllowingStateLoss()
        }
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { select(i) } }
        // On a recreated view, the child fragment manager brings back the page that was shown, so
        // the first tab is only forced on a fresh start.
        if (savedInstanceState == null) select(0)
    }
}
