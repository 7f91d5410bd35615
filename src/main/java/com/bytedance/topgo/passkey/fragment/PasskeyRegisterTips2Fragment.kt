/*
 * Runs the second step of adding a passkey. Focusing or tapping the passkey field asks the shared
 * view model to begin registration. The begin response is passed back to the view model to launch
 * the platform registration, and a successful finish response moves to the next step. The
 * isRegistering flag is shared by all these steps so that only one attempt runs at a time.
 */
package com.bytedance.topgo.passkey.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.passkey.bean.BeginRegistrationResponseBean
import com.bytedance.topgo.passkey.bean.FinishRegisterBean
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.volcengine.corplink.R
import retrofit2.Response
import unnamed.BaseFragment
import unnamed.ActivityViewModelFactory
import unnamed.PasskeyTips2Binding
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.LayoutTitlebarBinding
import unnamed.AppConfig
import unnamed.ClearableLiveData

class PasskeyRegisterTips2Fragment : BaseFragment() {
    private lateinit var mBinding: PasskeyTips2Binding
    /**
     * Scoped to the activity, so the other fragments of that activity share this instance and its
     * live data; an ActivityViewModelFactory built from the host activity serves as the factory.
     */
    private val passkeyViewmodel: PasskeyViewmodel by activityViewModels<PasskeyViewmodel> {
        ActivityViewModelFactory(activity as AppCompatActivity)
    }

    /**
     * Set when a begin request is sent and cleared on every failure or finish path, so taps and
     * focus events during an attempt start nothing.
     */
    private var isRegistering = false

    private fun doAddPasskey() {
        isRegistering = true
        // The result arrives later through beginRegResponseBean, not as a return value.
        passkeyViewmodel.beginRegistration(AppConfig.getString("ur_full", "")!!)
    }

    private fun initViewmodel() {
        // These observers carry the flow on after the asynchronous begin and finish calls.
        passkeyViewmodel.beginRegResponseBean.takeOnce(this) { performPasskeyReg(Response.success<BeginRegistrationResponseBean>(it)) }
        passkeyViewmodel.finishRegResponseBean.takeOnce(viewLifecycleOwner) { performFinishReg(it) }
    }

    /**
     * Each server answer is used once (then cleared): the activity's model keeps the last one and
     * would hand it to the next add page again, restarting a registration the server has closed.
     */
    private fun <T> ClearableLiveData<T?>.takeOnce(owner: LifecycleOwner, use: (T?) -> Unit) = observe(owner) {
        if (it == null || value != null) {
            clear()
            use(it)
        }
    }

    private fun performFinishReg(it: FinishRegisterBean?) {
        hideProgressDialog()
        // A null bean or any other result stays on this screen without a message, but the flag is
        // still cleared so the user can retry.
        if ("success" == it?.result) {
            ToastUtils.show(getString(R.string.otp_add_success))
            findNavController().navigate(R.id.action_passkeyTips2Fragment_to_passkeyTips3Fragment)
        }
        isRegistering = false
    }

    private fun performPasskeyReg(response: Response<BeginRegistrationResponseBean>) {
        // Proceeds only when both the body and an attached activity exist; otherwise it falls
        // through to the failure handling below.
        response.body()?.let {
            activity?.let { ctx ->
                showProgressDialog()
                // The lambda is the failure callback only; success comes back through
                // finishRegResponseBean.
                passkeyViewmodel.launchRegister(it, ctx) {
                    hideProgressDialog()
                    ToastUtils.show(R.string.passkey_reg_failed)
                    isRegistering = false
                }
                // Leaves the method so the failure lines below are skipped.
                return
            }
        }
        isRegistering = false
        ToastUtils.show(R.string.passkey_reg_failed)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_passkey_tips2, null, false)
        // Check every required view, remembering the id of the first one that is missing
        var missingId = R.id.btn_add
        // Because missingId is updated before each check, the exception names the first absent
        // view. For example, if btn_add and et_passkey exist but iv_arr1 does not, iv_arr1 is
        // named. Only the edit text and the title bar go into the binding.
        if (ViewBindings.findChildViewById<Button>(view, R.id.btn_add) != null) {
            missingId = R.id.et_passkey
            val etPasskey = ViewBindings.findChildViewById<EditText>(view, R.id.et_passkey)
            if (etPasskey != null) {
                missingId = R.id.iv_arr1
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_arr1) != null) {
                    missingId = R.id.iv_arr2
                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_arr2) != null) {
                        missingId = R.id.layout_tips
                        if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_tips) != null) {
                            missingId = R.id.layout_titlebar
                            val titlebarView = ViewBindings.findChildViewById<View>(view, R.id.layout_titlebar)
                            if (titlebarView != null) {
                                val titlebar = LayoutTitlebarBinding.bind(titlebarView)
                                missingId = R.id.tv_tips1
                                if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_tips1) != null) {
                                    missingId = R.id.tv_tips2
                                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_tips2) != null) {
                                        missingId = R.id.tv_tips3
                                        if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_tips3) != null) {
                                            // The layout root must be a ConstraintLayout, or this
                                            // cast fails.
                                            val root = view as ConstraintLayout
                                            mBinding = PasskeyTips2Binding(root, etPasskey, titlebar)
                                            return root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarHelper.setDarkStatusBar(requireActivity())
        (mBinding.layoutTitlebar.title as TextView).text = getString(R.string.passkey_add)
        (mBinding.layoutTitlebar.ivBack as AppCompatImageView).setOnClickListener {
            activity?.onBackPressed()
        }
        // Observers are registered before the listeners and the focus request, so a registration
        // begun below already has a receiver.
        initViewmodel()
        mBinding.etPasskey.setOnClickListener() {
            if (!isRegistering) {
                doAddPasskey()
            }
        }
        mBinding.etPasskey.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus && !isRegistering) {
                doAddPasskey()
            }
        }
        // If focus is granted, the focus listener starts registration without a tap. Retries after
        // a failure go through the click listener.
        mBinding.etPasskey.requestFocus()
    }
}
