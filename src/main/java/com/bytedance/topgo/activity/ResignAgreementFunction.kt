/*
 * Turns MainActivity.performResignAgreement into a function value taking a non-null agreement
 * bean.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.AgreementBean

class ResignAgreementFunction(private val activity: MainActivity) : Function1<AgreementBean, Unit> {
    override fun invoke(p1: AgreementBean) {
        activity.performResignAgreement(p1)
    }
}
