/*
 * Lets the user rename one passkey credential, whose id comes from the fragment arguments.
 * onCreateView binds the layout by hand, and onViewCreated wires the back and save buttons and
 * observes the rename result of the activity-scoped PasskeyViewmodel. Saving checks the typed name
 * locally, shows a progress dialog and asks the view model to rename. The dialog is hidden both by
 * the rename callback and by the result observer. A result equal to "success" shows a toast and
 * pops the back stack. The result is observed with viewLifecycleOwner, so the observer is removed
 * when this fragment's view is destroyed.
 */
package com.bytedance.topgo.passkey.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.volcengine.corplink.R
import java.util.regex.Pattern
import unnamed.BaseFragment
import unnamed.ActivityViewModelFactory
import unnamed.PasskeyRenameBinding
import unnamed.LayoutTitlebarBinding
import unnamed.ToastUtils

class PasskeyRenameFragment : BaseFragment() {
    /**
     * Scoped to the hosting activity, so every fragment of that activity shares this instance and
     * its rename result; the factory comes from createPasskeyViewModelFactory.
     */
    private val passkeyViewmodel: PasskeyViewmodel by activityViewModels { createPasskeyViewModelFactory() }
    
    private lateinit var binding: PasskeyRenameBinding
    /**
     * Stays 0 when the fragment has no arguments or the bundle lacks "credential_id", since
     * Bundle.getInt defaults to 0.
     */
    private var credentialId: Int = 0
    
    private fun createPasskeyViewModelFactory(): ViewModelProvider.Factory {
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        val owner = activity as AppCompatActivity
        return ActivityViewModelFactory(owner)
    }
    
    private fun handleBackClick(view: View) {
        findNavController().popBackStack()
    }
    
    private fun handleSaveClick(view: View?) {
        doUpdatePasskey()
    }
    
    private fun doUpdatePasskey() {
        val newName = binding.etRename.text.toString()
        
        // 验证输入
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.show(Toast.LENGTH_SHORT, getString(R.string.passkey_rename_empty))
            return
        }
        
        // 验证名称格式
        val pattern = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5_-]+$")
        if (!pattern.matcher(newName).matches()) {
            ToastUtils.show(Toast.LENGTH_SHORT, getString(R.string.passkey_rename_invalid))
            return
        }
        
        // 显示进度对话框
        showProgressDialog()
        
        // 调用ViewModel方法重命名Passkey
        passkeyViewmodel.renameCredential(credentialId, newName) {
            // 隐藏进度对话框
            hideProgressDialog()
        }
    }
    
    private fun onRenameResultChanged(result: CommonStringResultBean?) {
        hideProgressDialog()
        // Any result other than "success" leaves the user on this screen with no message.
        if ("success" == result!!.result) {
            ToastUtils.show(Toast.LENGTH_SHORT, getString(R.string.account_modify_success))
            findNavController().popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            credentialId = it.getInt("credential_id")
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_passkey_rename, null, false)
        // 依次查找必需的子视图，缺失时记录其ID用于报错
        var missingId = R.id.btn_save
        val btnSave = ViewBindings.findChildViewById<Button>(view, R.id.btn_save)
        if (btnSave != null) {
            missingId = R.id.et_rename
            val etRename = ViewBindings.findChildViewById<EditText>(view, R.id.et_rename)
            if (etRename != null) {
                missingId = R.id.layout_titlebar
                val titlebar = ViewBindings.findChildViewById<View>(view, R.id.layout_titlebar)
                if (titlebar != null) {
                    val titlebarBinding = LayoutTitlebarBinding.bind(titlebar)
                    // tv_rename is only checked for presence and is not kept in the binding.
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_rename) != null) {
                        val root = view as ConstraintLayout
                        this.binding = PasskeyRenameBinding(root, btnSave, etRename, titlebarBinding)
                        return root
                    }
                    missingId = R.id.tv_rename
                }
            }
        }
        // Reached only when a lookup returned null, and missingId was set just before that lookup;
        // for example, a layout without et_rename ends with missingId = R.id.et_rename, and the
        // exception names that resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        (binding.layoutTitlebar.title as TextView).text = getString(R.string.passkey_rename_title)
        
        (binding.layoutTitlebar.ivBack as AppCompatImageView).setOnClickListener { handleBackClick(it) }
        binding.btnSave.setOnClickListener { handleSaveClick(it) }
        passkeyViewmodel.renameCredentialResult.observe(viewLifecycleOwner) {
            onRenameResultChanged(it)
        }
        
        // 获取凭证列表
        passkeyViewmodel.getCredentialList()
    }

    companion object {
        /** PasskeyRenameCallback 0: the rename answer (as the renameCredentialResult observer). */
        @JvmStatic
        fun onRenameResultChanged(fragment: PasskeyRenameFragment, result: CommonStringResultBean?): Any {
            fragment.onRenameResultChanged(result)
            return Unit
        }

        /** PasskeyRenameCallback 1: the rename failed (as doUpdatePasskey's error callback). */
        @JvmStatic
        fun handleRenameError(fragment: PasskeyRenameFragment, error: Throwable): Any {
            fragment.hideProgressDialog()
            return Unit
        }
    }
}
