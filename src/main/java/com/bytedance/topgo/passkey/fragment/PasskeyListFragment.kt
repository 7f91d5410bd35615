/*
 * Shows the user's passkeys in a list and handles add, rename and delete actions. The
 * activity-scoped PasskeyViewmodel is shared with the screens this fragment navigates to. onResume
 * requests the credential list, and the observers registered in onViewCreated pass the result to
 * the adapter and switch the empty view. A delete goes through a confirm dialog, a progress dialog
 * and the viewmodel call, then the delete-result observer refreshes the list. Adding reads the
 * tenant config to choose between the tips screen and an MFA step.
 */
package com.bytedance.topgo.passkey.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.passkey.adapter.PasskeyListAdapter
import com.bytedance.topgo.passkey.bean.PasskeyItemBean
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.bytedance.topgo.view.DialogUtils
import com.volcengine.corplink.R

import java.util.ArrayList

import unnamed.ActivityViewModelFactory
import unnamed.AppConfig
import unnamed.BaseFragment
import unnamed.FragmentPasskeyListBinding
import unnamed.StatusBarHelper
import unnamed.ToastUtils

class PasskeyListFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the rename, tips and MFA fragments reached from here share this
     * same viewmodel instance.
     */
    private val passkeyViewmodel by activityViewModels<PasskeyViewmodel> {
        ActivityViewModelFactory(activity as AppCompatActivity)
    }

    private lateinit var mBinding: FragmentPasskeyListBinding

    /**
     * Created with the fragment rather than its view, so it survives view recreation;
     * onViewCreated attaches it to each new list view.
     */
    private var mAdapter = PasskeyListAdapter()

    private fun performRename(bean: PasskeyItemBean) {
        val bundle = Bundle()
        // The rename screen receives the item's id, while delete sends its credentialId instead.
        bundle.putInt("credential_id", bean.id)
        findNavController().navigate(R.id.action_passkeyListFragment_to_passkeyRenameFragment, bundle)
    }

    private fun performGoPasskeyAdd() {
        // Nothing happens without a self-help section in the tenant config
        if (mTenantConfig?.selfHelp == null) return
        val passkeyItem = mTenantConfig?.selfHelp?.passkey
        // A self-help section without a passkey entry sends the user straight to the tips screen.
        if (passkeyItem == null) {
            findNavController().navigate(R.id.action_passkeyListFragment_to_passkeyTips1Fragment)
        } else {
            // Whether MFA is skipped or the entry is disabled, the user goes to the tips screen
            // with no verification step.
            if (passkeyItem.skipMfa || !passkeyItem.enable) {
                findNavController().navigate(R.id.action_passkeyListFragment_to_passkeyTips1Fragment)
                return
            }

            // MFA starts only when the single type and the type list are both non-empty; otherwise
            // no branch navigates and the tap has no effect.
            if (!passkeyItem.mfaType.isNullOrEmpty() && !passkeyItem.mfaTypes.isNullOrEmpty()) {
                goMfaPage(passkeyItem)
            }
        }
    }

    // Always read from the shared config store; the backing field only holds what was set
    var mTenantConfig: TenantConfigBean? = null
        get() = AppConfig.getInstance().getObject("tenant_config", null) as? TenantConfigBean

    private fun goMfaPage(passkeyItem: TenantConfigBean.SelfHelpItem) {
        val bundle = Bundle()
        // The issue value tells the MFA screen which flow it is verifying for; the allowed types
        // travel as a Serializable MfaTypeBean.
        bundle.putString("issue", "register_passkey")
        val mfaTypeBean = MfaTypeBean()
        mfaTypeBean.type = passkeyItem.mfaType
        mfaTypeBean.types = passkeyItem.mfaTypes
        bundle.putSerializable("mfaType", mfaTypeBean)
        findNavController().navigate(R.id.action_passkeyListFragment_to_mfa4PasskeyFragment, bundle)
    }

    private fun performDelete(bean: PasskeyItemBean) {
        DialogUtils.showDialog(
            activity,
            getString(R.string.passkey_delete_dialog_desc),
            2,
            getString(R.string.passkey_delete_dialog_title),
            getString(R.string.otp_delete_dialog_del),
            getString(R.string.alert_negative_btn),
            true,
            false,
            resources.getColor(R.color.text_color_41464F),
            Color.parseColor("#DB373F"),
            { _, _ ->
                doDelete(bean)
            },
            { dialog, _ -> dialog.cancel() })
    }

    private fun doDelete(bean: PasskeyItemBean) {
        showProgressDialog()
        // The completion lambda hides the progress dialog, and performCredentialDelete also hides
        // it when a result is posted.
        passkeyViewmodel.deleteCredential(bean.credentialId.toString()) {
            hideProgressDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the activity's inflater and no parent, so layout params from the container
        // are not applied to the root.
        mBinding = FragmentPasskeyListBinding.inflate(LayoutInflater.from(activity))
        return mBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Fetched on every resume, so the list shows renames and additions made on screens reached
        // from here.
        passkeyViewmodel.getCredentialList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarHelper.setDarkStatusBar(requireActivity())
        mBinding.layoutTitlebar.title.text = getString(R.string.login_auth_passkey)
        mBinding.layoutTitlebar.ivBack.setOnClickListener {
            activity?.onBackPressed()
        }
        mBinding.btnAdd.setOnClickListener {
            performGoPasskeyAdd()
        }
        mAdapter.setOnDeleteListener {
            performDelete(it)
        }
        mAdapter.setOnRenameListener {
            performRename(it)
        }
        mBinding.listPasskey.adapter = mAdapter

        initViewmodel()
    }

    private fun initViewmodel() {
        // Both observers are bound to viewLifecycleOwner, so they detach when the view is
        // destroyed; the !! assumes the viewmodel never posts null.
        passkeyViewmodel.credentialListResponseBean.observe(viewLifecycleOwner) {
            performCredentialList(it!!)
        }
        passkeyViewmodel.deleteCredentialResult.observe(viewLifecycleOwner) {
            performCredentialDelete(it!!)
        }
    }

    private fun performCredentialDelete(result: CommonStringResultBean) {
        hideProgressDialog()
        // Only the exact string "success" triggers a refresh and toast; any other result just
        // closes the progress dialog.
        if ("success" == result.result) {
            passkeyViewmodel.getCredentialList()
            ToastUtils.show(getString(R.string.passkey_delete_success))
        }
    }

    private fun performCredentialList(list: ArrayList<PasskeyItemBean>) {
        // An empty list shows the empty layout and hides the list; the adapter gets the new data
        // in both cases.
        if (list.isEmpty()) {
            mBinding.layoutEmpty.visibility = View.VISIBLE
            mBinding.listPasskey.visibility = View.GONE
        } else {
            mBinding.layoutEmpty.visibility = View.GONE
            mBinding.listPasskey.visibility = View.VISIBLE
        }
        mAdapter.setData(list)
    }

    companion object {
        /** The delete dialog's cancel (DialogClickHandler 24). */
        @JvmStatic
        fun onDeleteDialogCancel(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }
}
