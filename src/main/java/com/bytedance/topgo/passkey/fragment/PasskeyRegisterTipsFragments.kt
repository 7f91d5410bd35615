/*
 * The first and last steps of adding a passkey around PasskeyRegisterTips2Fragment: what a passkey
 * is (next: the registration step), and the passkey was added (done: back to the list).
 */
package com.bytedance.topgo.passkey.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.volcengine.corplink.R
import unnamed.BaseFragment
import unnamed.LayoutTitlebarBinding

open class PasskeyRegisterTips1Fragment : BaseFragment() {
    open val layoutId = R.layout.fragment_passkey_tips1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bar = LayoutTitlebarBinding.bind(view.findViewById(R.id.layout_titlebar))
        bar.title.text = getString(R.string.passkey_add)
        bar.ivBack.setOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.btn_next).setOnClickListener { onNext() }
    }

    open fun onNext() {
        findNavController().navigate(R.id.action_passkeyTips1Fragment_to_passkeyTips2Fragment)
    }
}

class PasskeyRegisterTips3Fragment : PasskeyRegisterTips1Fragment() {
    override val layoutId = R.layout.fragment_passkey_tips3

    override fun onNext() {
        findNavController().popBackStack(R.id.passkeyListFragment, false)
    }
}
