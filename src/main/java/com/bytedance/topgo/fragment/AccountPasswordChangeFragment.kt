/*
 * Lets the user change or set the account password and shows which characters the new password
 * must contain. onCreate reads the required length and rule from the arguments and starts watching
 * the shared view model's change result. onCreateView builds the view binding by hand.
 * onViewCreated chooses between two submit paths based on the server version and builds the rule
 * text. The result observer then turns the button's loading state on or off and either leaves the
 * screen or shows an error.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.viewmodel.AccountViewModel
import com.volcengine.corplink.R
import unnamed.AppConfig
import unnamed.FragmentAccountPwdBinding
import unnamed.ToolbarBinding

class AccountPasswordChangeFragment : Fragment() {
    /**
     * Scoped to the host activity, so other fragments in the same activity get this same
     * AccountViewModel instance and its result LiveData.
     */
    private val viewModel by activityViewModels<AccountViewModel> { defaultViewModelProviderFactory }
    private lateinit var pwdBinding: FragmentAccountPwdBinding
    private var passwordLength: Int = 0
    private var passwordRule: TenantConfigBean.PasswordRule? = null
    private var ruleText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null result means a request is in flight, so the spinner turns on. A non-null result
        // turns it off, then either pops back on success or puts the message on the new-password
        // field. LiveData delivers only once the fragment is started, which comes after
        // onCreateView, so pwdBinding is set by the time this runs.
        // A success already held by the shared view model belongs to an earlier visit and is
        // skipped on its first delivery.
        val staleResult = viewModel.passwordChangeResult.value?.takeIf { it.success }
        var pendingStale = staleResult != null
        viewModel.passwordChangeResult.observe(this, { result ->
            if (pendingStale) {
                pendingStale = false
                if (result === staleResult) return@observe
            }
            if (result == null) {
                pwdBinding.accountPwdBtnNext.startLoading()
            } else {
                pwdBinding.accountPwdBtnNext.stopLoading()
                if (result.success) {
                    findNavController().navigateUp()
                } else {
                    pwdBinding.newPasswordInput.setError(result.message)
                }
            }
        })
        // Touches the lazy view model so it is created here
        viewModel

        arguments?.let {
            passwordLength = it.getInt("password_length")
            // With no arguments, the length stays 0 and the rule stays null, so the rule text
            // shows only the length sentence.
            passwordRule = it.getSerializable("password_rule") as TenantConfigBean.PasswordRule?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with no parent and does not attach; the container passed in is ignored.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_account_pwd, null, false)
        // Builds the exception thrown when a required child id is absent from the layout, naming
        // the missing resource.
        fun missing(id: Int) =
            NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        val nextButton = ViewBindings.findChildViewById<LoadingButton>(rootView, R.id.account_pwd_btn_next)
            ?: throw missing(R.id.account_pwd_btn_next)
        val newPasswordInput = ViewBindings.findChildViewById<PasswordEditText>(rootView, R.id.new_password_input)
            ?: throw missing(R.id.new_password_input)
        val oldPasswordInput = ViewBindings.findChildViewById<PasswordEditText>(rootView, R.id.old_password_input)
            ?: throw missing(R.id.old_password_input)
        val repeatPasswordInput = ViewBindings.findChildViewById<PasswordEditText>(rootView, R.id.rep_password_input)
            ?: throw missing(R.id.rep_password_input)
        val toolbar = ViewBindings.findChildViewById<View>(rootView, R.id.toolbar)
            ?: throw missing(R.id.toolbar)
        val toolbarBinding = ToolbarBinding.bind(toolbar)
        val tvLabel = ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_label)
            ?: throw missing(R.id.tv_label)
        val tvLoginPasswordTitle: TextView =
            ViewBindings.findChildViewById(rootView, R.id.tv_login_password_title1)
                ?: throw missing(R.id.tv_login_password_title1)
        val tvPwdRule: TextView = ViewBindings.findChildViewById(rootView, R.id.tv_pwd_rule)
            ?: throw missing(R.id.tv_pwd_rule)
        // The layout root must be a ConstraintLayout, or this cast throws.
        val view = rootView as ConstraintLayout
        pwdBinding = FragmentAccountPwdBinding(
            view,
            nextButton,
            newPasswordInput,
            oldPasswordInput,
            repeatPasswordInput,
            toolbarBinding,
            tvLabel,
            tvLoginPasswordTitle,
            tvPwdRule,
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pwdBinding.toolbar.backButton.setOnClickListener {
            findNavController().navigateUp()
        }
        val serverVersion = AppConfig.getInstance().getObject("server_version", -1) as Int
        // A server that never stored a version reads as -1, which is below the threshold, so the
        // old-password field is shown and the two labels are hidden.
        val isIAMVersion = serverVersion < 21020
        pwdBinding.oldPasswordInput.isVisible = isIAMVersion
        pwdBinding.tvLoginPasswordTitle1.isVisible = !isIAMVersion
        pwdBinding.tvLabel.isVisible = !isIAMVersion
        val rule = StringBuilder()
        rule.append(getString(R.string.account_pwd_rule_length, passwordLength))
        val and = getString(R.string.account_pwd_rule_and)
        if (passwordRule != null) {
            // Upper and lower case together collapse into one combined sentence rather than two.
            // Each added item is followed by the separator string.
            if (passwordRule!!.upper && passwordRule!!.lower) {
                rule.append(getString(R.string.account_pwd_rule_case))
                rule.append(and)
            } else if (passwordRule!!.upper) {
                rule.append(getString(R.string.account_pwd_rule_upper))
                rule.append(and)
            } else if (passwordRule!!.lower) {
                rule.append(getString(R.string.account_pwd_rule_lower))
                rule.append(and)
            }

            if (passwordRule!!.digits) {
                rule.append(getString(R.string.account_pwd_rule_digit))
                rule.append(and)
            }

            if (passwordRule!!.specials) {
                rule.append(getString(R.string.account_pwd_rule_special))
                rule.append(and)
            }
        }
        // Drops one trailing comma or ideographic comma, so the separator after the last appended
        // item does not show.
        val rule_last = rule[rule.length - 1]
        if (rule_last == ',' || rule_last == '、') {
            rule.deleteCharAt(rule.length - 1)
        }
        // Kept in a field because changePassword is sent this same text later.
        ruleText = rule.toString()
        pwdBinding.tvPwdRule.text = ruleText
        pwdBinding.accountPwdBtnNext.setOnButtonClicked {
            // A hidden old-password field selects the set-password path, which sends only the new
            // and repeated values. The visible path also sends the old value, the rule text and
            // the length.
            if (!pwdBinding.oldPasswordInput.isVisible) {
                viewModel.setNewPassword(
                    pwdBinding.newPasswordInput.text,
                    pwdBinding.repPasswordInput.text
                )
            } else {
                viewModel.changePassword(
                    pwdBinding.oldPasswordInput.text,
                    pwdBinding.newPasswordInput.text,
                    pwdBinding.repPasswordInput.text,
                    ruleText ?: "",
                    passwordLength
                )
            }
        }
    }

}
