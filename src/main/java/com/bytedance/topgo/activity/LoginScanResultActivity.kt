/*
 * Lets the user confirm or cancel a sign-in started by scanning a code. onCreate checks the
 * layout, reads the token extra and asks the view model for a server token, then watches two
 * results: loginResult leads to the verify-result page on "success", and cancelResult closes the
 * page unless it reports "fail". The confirm and cancel buttons pick their request by whether the
 * view model already holds a csrfToken, and show a loading dialog that the result handlers hide
 * again.
 */
package com.bytedance.topgo.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.viewmodel.LoginScanResultViewModel
import com.volcengine.corplink.R
import unnamed.BaseViewModel

class LoginScanResultActivity : BaseActivity() {
    val mViewModel: LoginScanResultViewModel by viewModels()
    val logTag = "LoginScanResultActivity"

    override fun initViewModel(): BaseViewModel {
        return mViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_login_scan_result, null, false)
        // Every required view must be present in the layout
        var missingId = R.id.imageView
        if (ViewBindings.findChildViewById<ImageView>(view, R.id.imageView) != null) {
            missingId = R.id.scan_login_back_button
            val backButton = ViewBindings.findChildViewById<Button>(view, R.id.scan_login_back_button)
            if (backButton != null) {
                missingId = R.id.scan_login_cancel_button
                val cancelButton = ViewBindings.findChildViewById<TextView>(view, R.id.scan_login_cancel_button)
                if (cancelButton != null) {
                    missingId = R.id.scan_login_confirm_button
                    val confirmButton = ViewBindings.findChildViewById<Button>(view, R.id.scan_login_confirm_button)
                    if (confirmButton != null) {
                        missingId = R.id.textView
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.textView) != null) {
                            missingId = R.id.textView2
                            if (ViewBindings.findChildViewById<TextView>(view, R.id.textView2) != null) {
                                setContentView(view as ConstraintLayout)
                                initWindow(false, false, false, true)
                                // The token may be null; it is passed unchanged to the
                                // server-token request and to every button request below.
                                val token = intent.getStringExtra("token")
                                mViewModel.getServerToken(token)

                                mViewModel.loginResult.observe(this, {
                                    toResultPage(it)
                                })

                                mViewModel.cancelResult.observe(this, {
                                    close(it)
                                })

                                confirmButton.setOnClickListener {
                                    // With a csrfToken the confirm request carries it; without one
                                    // the plain scanLogin request is sent. Either way the loading
                                    // dialog covers the page until loginResult answers.
                                    if(mViewModel.csrfToken != null){
                                        mViewModel.scanLoginConfirm(token, mViewModel.csrfToken, null)
                                    }else{
                                        mViewModel.scanLogin(token, null)
                                    }
                                    showLoadingDialog()
                                }

                                cancelButton.setOnClickListener {
                                    // Without a csrfToken no cancel request is sent, and the page
                                    // simply closes.
                                    if(mViewModel.csrfToken != null){
                                        mViewModel.scanLoginCancel(token, mViewModel.csrfToken, null)
                                        showLoadingDialog()
                                    }else{
                                        finish()
                                    }
                                }

                                backButton.setOnClickListener {
                                    finish()
                                }
                                return
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * "fail" keeps the page open for another attempt; any other value, null included, closes it.
     */
    private fun close(data:String?){
        if("fail" == data){
            hideLoadingDialog()
        }else{
            finish()
        }
    }

    /**
     * Every alert shown through this activity ends the page once its button dismisses the dialog.
     */
    override fun showAlert(message: String?) {
        DialogUtils.showDialog(this, message, null, {
            it?.dismiss();
            finish()
        })
    }

    /**
     * Only "success" moves on, passing the value as the "result" extra; any other value just
     * clears the loading dialog and leaves the page open.
     */
    private fun toResultPage(data:String?){
        hideLoadingDialog()
        if("success" == data) {
            val intent = Intent(this, LoginScanVerifyResultActivity::class.java)
            intent.putExtra("result", data);
            startActivity(intent);
            finish()
        }
    }

    companion object {
        /** The back button (ClickHandler3 15): leaves the page. */
        @JvmStatic
        fun onBackClick(activity: LoginScanResultActivity, view: View?) {
            activity.finish()
        }

        /** The alert's OK (DispatchConsumer 11): the dialog goes and so does the page. */
        @JvmStatic
        fun onAlertDismiss(activity: LoginScanResultActivity, dialog: AlertDialog?) {
            // Same effect as the showAlert callback; a null dialog still finishes the page.
            dialog?.dismiss()
            activity.finish()
        }
    }
}
