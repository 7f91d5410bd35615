/*
 * Account-settings home screen: it lists the user's name, email and mobile and links to the phone,
 * password, passkey, MFA and log-upload screens. The account view model is shared with the
 * activity. onCreate subscribes to its MFA-type and tenant-config LiveData and loads the user
 * info. onViewCreated reads that info and the tenant config cached in AppConfig to set item
 * visibility and labels. It also registers an auth-tab launcher whose results are passed back to
 * the view model for passkey registration.
 */
package com.bytedance.topgo.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.activity.result.ActivityResultLauncher
import androidx.browser.auth.AuthTabIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.view.InfoLayout
import com.bytedance.topgo.viewmodel.AccountViewModel
import com.volcengine.corplink.R
import unnamed.AccountSecurityClickListener
import unnamed.AppConfig
import unnamed.BaseFragment
import unnamed.FragmentAccountHomeBinding
import unnamed.ToolbarBinding
import android.os.Build

open class AccountSecurityHomeFragment : BaseFragment() {
    @JvmField val tag = "AccountSecurityHomeFragment"

    private lateinit var binding: FragmentAccountHomeBinding
    val viewModel by activityViewModels<AccountViewModel>()

    @JvmField var issue: String? = null

    @JvmField var authLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Returns null when nothing is cached under the key or the value is not a TenantConfigBean.
     */
    fun getMTenantConfig(): TenantConfigBean? {
        return AppConfig.getInstance().getObject("tenant_config", null) as? TenantConfigBean
    }

    /**
     * Copies the self-help item's single and multiple MFA types into a serializable bean, then
     * navigates to the MFA screen with it and the issue string.
     */
    fun goMfaPage(selfHelpItem: TenantConfigBean.SelfHelpItem) {
        val bundle = Bundle()
        bundle.putString("issue", issue)
        val mfaTypeBean = MfaTypeBean()
        mfaTypeBean.type = selfHelpItem.getMfaType()
        mfaTypeBean.types = selfHelpItem.getMfaTypes()
        bundle.putSerializable("mfaType", mfaTypeBean)
        findNavController()
            .navigate(R.id.action_accountHomeFragment_to_mfaFragment, bundle)
    }

    /**
     * The class is open, but these lifecycle methods are final, so subclasses cannot replace this
     * setup.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every new emission of an MFA type triggers navigation to the MFA page; a value already
        // held before subscribing is not acted on again.
        var staleMfaType = viewModel.mfaType.value
        viewModel.mfaType.observe(this, { mfaType ->
            val stale = staleMfaType
            staleMfaType = null
            if (stale != null && mfaType === stale) return@observe
            goMfaPage(mfaType)
        })
        // Only ever makes the passkey item visible and never hides it. It needs passkey enabled in
        // the self-help config and API level 28 or higher.
        viewModel.tenantConfig.observe(this, { tenantConfig ->
            val passkey = tenantConfig?.selfHelp?.passkey
            if (passkey != null && passkey.enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                binding.passkeyItem.isVisible = true
            }
        })
        // Touches the lazy view model so it is created here
        viewModel
        // Loaded here so the name, email and mobile text in onViewCreated can read it.
        viewModel.userInfo = viewModel.getUserInfo()
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root must be a ConstraintLayout (cast below), and any missing child id throws with
        // the resource name.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_account_home, null, false)
        fun missing(id: Int) =
            NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        val emailItem = ViewBindings.findChildViewById<InfoLayout>(rootView, R.id.item_email)
            ?: throw missing(R.id.item_email)
        val logItem = ViewBindings.findChildViewById<InfoLayout>(rootView, R.id.item_log)
            ?: throw missing(R.id.item_log)
        val mobileItem = ViewBindings.findChildViewById<InfoLayout>(rootView, R.id.item_mobile)
            ?: throw missing(R.id.item_mobile)
        val nameItem = ViewBindings.findChildViewById<InfoLayout>(rootView, R.id.item_name)
            ?: throw missing(R.id.item_name)
        val passkeyItem = ViewBindings.findChildViewById<InfoLayout>(rootView, R.id.item_passkey)
            ?: throw missing(R.id.item_passkey)
        val pwdItem = ViewBindings.findChildViewById<InfoLayout>(rootView, R.id.item_pwd)
            ?: throw missing(R.id.item_pwd)
        val spaceTop = ViewBindings.findChildViewById<Space>(rootView, R.id.space_top)
            ?: throw missing(R.id.space_top)
        val toolbar = ViewBindings.findChildViewById<View>(rootView, R.id.toolbar)
            ?: throw missing(R.id.toolbar)
        val toolbarBinding = ToolbarBinding.bind(toolbar)
        val view = rootView as ConstraintLayout
        binding = FragmentAccountHomeBinding(
            view,
            emailItem,
            logItem,
            mobileItem,
            nameItem,
            passkeyItem,
            pwdItem,
            spaceTop,
            toolbarBinding,
            0,
        )
        return view
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.idText.setText(R.string.home_drawer_menu_item_account)
        binding.toolbar.backButton.setOnClickListener {
            findNavController().navigateUp()
        }

        binding.nameItem.setRightText(viewModel.userInfo.fullName)
        binding.emailItem.setRightText(viewModel.userInfo.email)
        binding.mobileItem.setRightText(viewModel.userInfo.mobile)
        binding.mobileItem.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("from_account_info", true)
            findNavController()
                .navigate(R.id.action_accountHomeFragment_to_phoneEditFragment, bundle)
        }
        val isStartPassword =
            AppConfig.getInstance().getBoolean("use_start_password")
        // The password item is highlighted when the cached flag says a start password is in use.
        // The same flag picks the item's label and is passed to the verify screen.
        binding.pwdItem.setHighLight(isStartPassword)
        val tenantConfig = getMTenantConfig()
        if (tenantConfig != null) {
            val passwordDisable: Boolean = tenantConfig.passwordDisable
            val mobileDisable: Boolean = tenantConfig.mobileDisable
            // The top spacer is shown when at least one of the mobile or password items is shown.
            // For example, with both disabled the spacer is hidden too.
            binding.spaceTop.isVisible = !passwordDisable || !mobileDisable
            binding.mobileItem.isVisible = !mobileDisable
            binding.pwdItem.isVisible = !passwordDisable
            val selfHelpConfig: TenantConfigBean.SelfHelp? = tenantConfig.selfHelp
            if (selfHelpConfig != null) {
                // Repeats the passkey check made by the tenantConfig observer, here against the
                // config cached in AppConfig.
                val passkey: TenantConfigBean.SelfHelpItem? = selfHelpConfig.passkey
                if (passkey != null) {
                    if (passkey.enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        binding.passkeyItem.isVisible = true
                    }
                }
            }
        }
        if (!isStartPassword) {
            val setPwd = getString(R.string.account_home_item_pwd_change)
            binding.pwdItem.setLeftText(setPwd)
        } else {
            val setPwd = getString(R.string.account_home_item_pwd_set)
            binding.pwdItem.setLeftText(setPwd)
        }
        binding.pwdItem.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("issue", issue)
            // The verify screen receives the start-password flag so it can tell setting a password
            // apart from changing one.
            bundle.putBoolean("start_password", isStartPassword)
            findNavController()
                .navigate(R.id.action_accountHomeFragment_to_verifyFragment, bundle)
        }
        binding.passkeyItem.setOnClickListener {
            // Passes the launcher field, which is assigned at the end of this method and so is set
            // before any click can arrive.
            AccountSecurityClickListener(this, 2).onClick(it)
        }
        binding.logItem.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", getString(R.string.app_drawer_menu_item_log_upload))
            findNavController()
                .navigate(R.id.action_to_web, bundle)
        }

        // Registered before the fragment starts. Each auth-tab result is handed to the view model
        // to finish passkey registration.
        authLauncher = AuthTabIntent.registerActivityResultLauncher(
            this,
            { activityResult ->
                viewModel.onPasskeyAuthResult(activityResult)
            })
    }
}
