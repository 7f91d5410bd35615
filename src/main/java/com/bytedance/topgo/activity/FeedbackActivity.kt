/*
 * Collects a feedback text and a problem category from the user, sends them through the view model
 * and closes once a non-null response arrives. onCreate inflates the layout, checks each required
 * child view in turn, builds the binding, picks the toolbar title from the upload-log extra, then
 * wires the submit button, the spinner and a keyboard listener. The spinner adapter is shared
 * state: open, close and selection events update its fields and redraw it. onClick checks the
 * text, maps the spinner position back into the same list the adapter was built from, and calls
 * feedback; the observer set in initViewModel hides the loading dialog and finishes.
 */
package com.bytedance.topgo.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.activity.adapter.FeedbackProblemSpinnerAdapter
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.FeedbackProblemBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.view.CustomSpinner
import com.bytedance.topgo.viewmodel.FeedbackViewModel
import com.volcengine.corplink.R
import unnamed.ActivityFeedbackBinding
import unnamed.BaseViewModel
import unnamed.DensityUtils
import unnamed.KeyboardLayoutListener
import unnamed.SpinnerEventsListener
import unnamed.LayoutTitlebarBinding

class FeedbackActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created lazily on first access and scoped to this activity.
     */
    private val mViewModel: FeedbackViewModel by viewModels()
    /**
     * Assigned only in onCreate after every required view is found; reading it earlier throws, so
     * initData and initKeyBoardListener must run after that assignment.
     */
    private lateinit var mBinding: ActivityFeedbackBinding
    private var mAdapter: FeedbackProblemSpinnerAdapter? = null
    /**
     * The same list instance is passed to the adapter, so a spinner position read in onClick
     * indexes the bean shown at that row.
     */
    private var mFeedbackProblemList: List<FeedbackProblemBean> = listOf()

    /**
     * The first selection comes from the adapter's selectedIndex, falling back to 0 if the adapter
     * is null.
     */
    private fun initData() {
        mFeedbackProblemList = createFeedbackProblemList()
        mAdapter = FeedbackProblemSpinnerAdapter(mFeedbackProblemList)
        mBinding.problemSpinner.setPopupBackgroundResource(R.drawable.bg_white_radius8)
        // Shifts the dropdown down by 44 dp, converted to pixels for the screen's density.
        mBinding.problemSpinner.dropDownVerticalOffset =
            DensityUtils.dp2px(this, 44f)
        mBinding.problemSpinner.adapter = mAdapter
        mBinding.problemSpinner.setSelection(mAdapter?.selectedIndex ?: 0)
        val spinnerEventsListener = object : SpinnerEventsListener {
            override fun onSpinnerOpened() {
                // The flag is set before notifyDataSetChanged so the rebound rows see the new open
                // state.
                mAdapter?.listOpen = true
                mAdapter?.notifyDataSetChanged()
            }

            override fun onSpinnerClosed() {
                mAdapter?.listOpen = false
                mAdapter?.notifyDataSetChanged()
            }
        }
        mBinding.problemSpinner.spinnerEventsListener = spinnerEventsListener

        val onItemSelectedListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Keeps the adapter's selectedIndex in step with the spinner, then redraws so the
                // rows reflect the chosen position.
                mAdapter?.selectedIndex = position
                mAdapter?.notifyDataSetChanged()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        mBinding.problemSpinner.onItemSelectedListener = onItemSelectedListener
    }

    /**
     * Positions do not match types: type 6 is listed last, after 12, so position 5 holds type 7
     * and position 11 holds type 6. Only the type 2 entry passes the third argument, true.
     */
    private fun createFeedbackProblemList(): List<FeedbackProblemBean> {
        return listOf(
            FeedbackProblemBean(1, getString(R.string.feedback_type_net_diagnose_error)),
            FeedbackProblemBean(2, getString(R.string.feedback_type_optimiz), true),
            FeedbackProblemBean(3, getString(R.string.feedback_type_vpn_error)),
            FeedbackProblemBean(
                4, getString(
                    R.string.feedback_type_address_not_access
                )
            ),
            FeedbackProblemBean(5, getString(R.string.feedback_type_net_other_problem)),
            FeedbackProblemBean(7, getString(R.string.feedback_type_vpn_use_error)),
            FeedbackProblemBean(
                8, getString(
                    R.string.feedback_type_network_connect_error
                )
            ),
            FeedbackProblemBean(
                9, getString(
                    R.string.feedback_type_intranet_access_error
                )
            ),
            FeedbackProblemBean(
                10, getString(
                    R.string.feedback_type_internet_access_error
                )
            ),
            FeedbackProblemBean(
                11, getString(
                    R.string.feedback_type_network_unstable
                )
            ),
            FeedbackProblemBean(12, getString(R.string.feedback_type_client_error)),
            FeedbackProblemBean(6, getString(R.string.feedback_type_other))
        )
    }

    /**
     * Adds a global layout listener on the decor view and hands it one Rect; the callback only
     * reacts when the keyboard is reported shown.
     */
    private fun initKeyBoardListener() {
        val decorView = window.decorView
        val rect = Rect()
        decorView.viewTreeObserver.addOnGlobalLayoutListener(
            KeyboardLayoutListener(
                this,
                decorView,
                rect
            ) { _, isShow ->
                // Keep the content field visible while the keyboard is shown
                if (isShow) {
                    // top is measured within the edit text's parent, and the scroll view is
                    // scrolled to that offset.
                    val top = mBinding.contentEditText.top
                    mBinding.scrollView.scrollTo(0, top)
                }
            }
        )
    }

    /**
     * Any non-null response finishes the activity whatever its content; a null one only hides the
     * dialog and leaves the form open for another try.
     */
    private fun perfomResult(result: BaseResponse<String>?) {
        hideLoadingDialog()
        if (result != null) {
            finish()
        }
    }

    override fun initViewModel(): BaseViewModel {
        // The observer is tied to this activity's lifecycle, and the view model is returned to the
        // base class.
        mViewModel.result.observe(this) { response ->
            perfomResult(response)
        }
        return mViewModel
    }

    override fun onClick(v: View) {
        // Trimming every character up to a space drops spaces and control characters at both ends,
        // so input such as "  \n" becomes "" and is rejected below.
        val content = mBinding.contentEditText.text?.toString()?.trim { it <= ' ' }
        if (content.isNullOrEmpty()) {
            showToast(getString(R.string.feedback_empty))
            return
        }
        // The toast and loading dialog appear before the request is made.
        showToast(getString(R.string.feedback_backend))
        showLoadingDialog()
        // selectedItemPosition is -1 when nothing is selected; the range check then leaves
        // currentBean null and the type falls back to 2.
        val selectedIndex = mBinding.problemSpinner.selectedItemPosition
        var currentBean: FeedbackProblemBean? = null
        if (selectedIndex in 0 until mFeedbackProblemList.size) {
            currentBean = mFeedbackProblemList[selectedIndex]
        }
        val isFromUserLog = intent.getBooleanExtra(EXTRA_FROM_UPLOAD_LOG, false)
        // The request type is "5" when opened with the upload-log extra set, otherwise "3".
        val type = if (isFromUserLog) "5" else "3"
        mViewModel.feedback(true, null, null, currentBean?.type ?: 2, type, content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent; it is attached later through setContentView.
        val root = LayoutInflater.from(this).inflate(R.layout.activity_feedback, null, false)
        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.feeback_submit_btn_id
        val submitButton = ViewBindings.findChildViewById<Button>(root, R.id.feeback_submit_btn_id)
        if (submitButton != null) {
            missingId = R.id.feedback_content_et_id
            val contentEditText = ViewBindings.findChildViewById<EditText>(root, R.id.feedback_content_et_id)
            if (contentEditText != null) {
                missingId = R.id.layout_problem
                val problemSpinner = ViewBindings.findChildViewById<CustomSpinner>(root, R.id.layout_problem)
                if (problemSpinner != null) {
                    missingId = R.id.layout_scroll
                    val scrollView = ViewBindings.findChildViewById<ScrollView>(root, R.id.layout_scroll)
                    if (scrollView != null) {
                        missingId = R.id.titlebar
                        val titleBar = ViewBindings.findChildViewById<View>(root, R.id.titlebar)
                        if (titleBar != null) {
                            // The title bar is bound only as it is checked; tv_summary and tv_type
                            // are checked for presence but not kept in the binding.
                            LayoutTitlebarBinding.bind(titleBar)
                            missingId = R.id.tv_summary
                            if (ViewBindings.findChildViewById<TextView>(root, R.id.tv_summary) != null) {
                                missingId = R.id.tv_type
                                if (ViewBindings.findChildViewById<TextView>(root, R.id.tv_type) != null) {
                                    // The cast requires the layout root to be a ConstraintLayout,
                                    // otherwise it throws ClassCastException.
                                    val layout = root as ConstraintLayout
                                    mBinding = ActivityFeedbackBinding(
                                        layout,
                                        submitButton,
                                        contentEditText,
                                        problemSpinner,
                                        scrollView
                                    )
                                    setContentView(layout)
                                    initWindow(false, true, false, true)
                                    // The same extra read in onClick chooses the title here, so
                                    // title and request type always agree.
                                    val title = if (intent.getBooleanExtra(EXTRA_FROM_UPLOAD_LOG, false)) {
                                        getString(R.string.webview_upload_log)
                                    } else {
                                        getString(R.string.slidingmenu_feedback)
                                    }
                                    setToolbar(title, false)
                                    mBinding.submitButton.setOnClickListener(this)
                                    // Both calls read mBinding, so they must stay after its
                                    // assignment.
                                    initData()
                                    initKeyBoardListener()
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the id in package:type/entry form, so the message names the
        // missing view.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {

        /**
         * Boolean intent extra read in onCreate for the title and in onClick for the request type;
         * absent means false.
         */
        const val EXTRA_FROM_UPLOAD_LOG = "extra_from_upload_log"
    }
}
