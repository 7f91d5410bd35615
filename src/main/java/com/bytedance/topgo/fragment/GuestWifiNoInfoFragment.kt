/*
 * Shows the guest Wi-Fi screen from the guest settings held in a view model shared with the
 * activity. onCreateView binds the child views into mBinding, and onViewCreated relies on that
 * binding being set. onViewCreated fills in the Wi-Fi name, starts an apply call when an account
 * already exists, and wires the two action buttons to the view model. It observes the apply result
 * only until the first finished result, then shows the tips for certain activation codes and a
 * watermark chosen by app language.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBindings

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.view.DrawableCenterTextView
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.volcengine.corplink.R

import java.util.Locale

import unnamed.ItemCountryCodeBinding
import unnamed.AppConfig
import unnamed.BaseFragment
import unnamed.ViewBinding2
import unnamed.onFailure
import unnamed.onFinish
import unnamed.onSuccess
import unnamed.LanguageUtil

class GuestWifiNoInfoFragment : BaseFragment() {
    lateinit var mBinding : ItemCountryCodeBinding
    /**
     * Scoped to the activity, so every fragment of the same activity gets the same
     * GuestWifiViewModel instance and its wifiSetting and mApplyResult.
     */
    private val viewModel by activityViewModels<GuestWifiViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent and not attached; the fragment machinery adds the returned view
        // to the container.
        val root =
            LayoutInflater.from(activity).inflate(R.layout.fragment_guest_wifi_no_info, null, false)
        // Binds the child views by hand; the id of the first missing one is reported
        var missingId = R.id.iv_watermark
        val ivWatermark = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_watermark)
        if (ivWatermark != null) {
            missingId = R.id.layout_content
            val layoutContent = ViewBindings.findChildViewById<View>(root, R.id.layout_content)
            if (layoutContent != null) {
                val content = ViewBinding2.bind(layoutContent)
                missingId = R.id.layout_tips
                val layoutTips = ViewBindings.findChildViewById<LinearLayout>(root, R.id.layout_tips)
                if (layoutTips != null) {
                    missingId = R.id.tv_guest_wifi_tips_account
                    if (ViewBindings.findChildViewById<TextView>(root, R.id.tv_guest_wifi_tips_account) != null) {
                        missingId = R.id.tv_guest_wifi_tips_device_limit
                        if (ViewBindings.findChildViewById<TextView>(root, R.id.tv_guest_wifi_tips_device_limit) != null) {
                            missingId = R.id.tv_guest_wifi_tips_visitor
                            if (ViewBindings.findChildViewById<TextView>(root, R.id.tv_guest_wifi_tips_visitor) != null) {
                                // Throws ClassCastException if the layout's root is not a
                                // ConstraintLayout.
                                val layout = root as ConstraintLayout
                                // mBinding is set only on this path, and every other path throws,
                                // so onViewCreated never reads an uninitialized binding.
                                mBinding = ItemCountryCodeBinding(layout, ivWatermark, content, layoutTips, 8, false)
                                return layout
                            }
                        }
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If wifiSetting has no value or guestSetting is null, the whole block is skipped: the
        // name is not set and no apply call is made.
        viewModel.wifiSetting.value?.guestSetting?.let { guestSetting ->
            mBinding.apply {
                ((this.layoutContent as ViewBinding2).wifiName as TextView).text = guestSetting.wifiName
                // hasAccount is nullable; comparing with true treats null the same as false.
                if (guestSetting.hasAccount == true) {
                    viewModel.applyGuestWifi(null, null, null, 2)
                }
            }
        }
        ((mBinding.layoutContent as ViewBinding2).firstAction as TextView).setOnClickListener {
            viewModel.authGuestWifi(requireActivity())
        }
        ((mBinding.layoutContent as ViewBinding2).secondAction as DrawableCenterTextView).setOnClickListener {
            viewModel.authGuestWifiCreate(requireActivity())
        }
        viewModel.mApplyResult.observe(viewLifecycleOwner) {
            it.onSuccess {
                viewModel.hideProgressDialog()
            }.onFailure {
                viewModel.showErrorDialog(it.title, it.msg)
            }.onFinish {
                // Every observer this fragment placed on mApplyResult is removed after the first
                // finished result, so later results show no dialog unless it is observed again.
                viewModel.mApplyResult.removeObservers(viewLifecycleOwner)
            }
        }
        // The !! throws if the config holds no value for this key.
        AppConfig.getInstance().getString("activate_code")!!.let {
            // The code is lowercased and checked against three fixed names; on any other value the
            // tips keep the visibility set in the layout.
            if("bytedance"==it.lowercase() || "douyin"==it.lowercase() || "tiktok"==it.lowercase()) {
                (mBinding.layoutTips as LinearLayout).visibility = View.VISIBLE
            }
        }
        (mBinding.ivWatermark as ImageView).visibility = View.VISIBLE
        // Compares the app's language code with Locale.CHINESE.language ("zh"); only a match uses
        // the zh watermark.
        val wmRes = if (
            LanguageUtil.getLanguage(TopGoApplication.instance) ==
            Locale.CHINESE.language
        ) {
            R.drawable.ic_corplink_watermark_zh
        } else {
            R.drawable.ic_corplink_watermark
        }
        (mBinding.ivWatermark as ImageView).setImageResource(wmRes)
    }
}
