/*
 * Base of the pages of the second sign-in version: they share their activity's LoginV2ViewModel
 * (made by the activity's factory, RepairAction) and hand each sign-in answer to the activity's
 * handleLoginResult, which opens the step that follows.
 */
package com.bytedance.topgo.loginv2.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import unnamed.BaseFragment
import unnamed.RepairAction
import unnamed.ValueCallback

open class LoginV2BaseFragment : BaseFragment() {
    open val logTag = "LoginV2BaseFragment"

    /** The RepairAction kind that makes this page's view-model factory. */
    protected open val factoryKind = 13

    protected val model: LoginV2ViewModel by activityViewModels {
        RepairAction(this, factoryKind).invoke() as ViewModelProvider.Factory
    }

    open fun handleLoginResult(account: String?, result: LoginV2Result?) {
        (activity as? LoginV2BaseActivity)?.handleLoginResult(account, result)
    }

    /** True when the sign-in screen's agreements are ticked (or the page is not on it). */
    protected fun ready(then: ValueCallback<*>): Boolean =
        (activity as? LoginV2Activity)?.ensureReady(then) ?: true
}
