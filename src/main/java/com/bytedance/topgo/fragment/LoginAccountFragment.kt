/*
 * Account page of the earlier sign-in layout for the company's own accounts: the account and its
 * agreements (DispatchConsumer 7 keeps an agreement's tick). The sign-in itself runs through
 * LoginAccountFirstFragment; this page only shows the agreements.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import com.volcengine.corplink.R
import unnamed.DispatchConsumer

open class LoginAccountFragment : LoginBaseAccountFragment() {
    @get:JvmName("agreementViewModelRef")
    val agreementViewModel get() = getAgreementViewModel()

    /** The DispatchConsumer kind that keeps this page's agreement ticks. */
    open val agreementKind = 7

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val privacy = view.findViewById<PrivacyCheckboxGroupLayout>(R.id.layout_login_privacy)
        privacy.setOnCbClickListener(DispatchConsumer(this, agreementKind))
        agreementViewModel.agreementInfo.observe(viewLifecycleOwner) {
            if (it != null) {
                agreementViewModel.mCurrentAgreementBean = it
                privacy.bindAgreements(it)
            }
        }
    }
}
