/*
 * Builds and runs the About screen: a row list shown through AboutAdapter, where each row opens a
 * web page, an in-app agreement page, the feedback screen or an update check. onCreate binds the
 * views, registers for EventBus upgrade events, sets up the long-press debug dialogs, builds the
 * first list and starts three view-model requests. Their LiveData results come back through
 * performUpdate, performAgreementInfo and performFlagResultConfig, which all change the shared
 * mAboutList and then refresh the adapter. Download progress, completion and failure come in as
 * EventBus events that are handled here on the UI thread.
 */
package com.bytedance.topgo.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.adapter.AboutAdapter
import com.bytedance.topgo.base.UpgradeWrapperActivity
import com.bytedance.topgo.bean.AboutItemBean
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.AgreementItemBean
import com.bytedance.topgo.bean.FlagResultListBean
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.viewmodel.AboutViewModel
import com.bytedance.topgo.viewmodel.AgreementViewmodel
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.volcengine.corplink.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import java.util.regex.Pattern
import unnamed.AboutBinding
import unnamed.ApkDownloadEvent
import unnamed.AppConfig
import unnamed.AppSupport
import unnamed.BaseViewModel
import unnamed.DeepLinkRouter
import unnamed.DensityUtils
import unnamed.FeedbackEntryHelper
import unnamed.TimeoutScheduler
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.LayoutTitlebarBinding
import unnamed.UpdateEvent
import unnamed.UpgradeFailEvent
import unnamed.getAppVersionName
import unnamed.SdkUtils
import unnamed.DeviceUtils

class AboutActivity : UpgradeWrapperActivity() {
    val TAG = "AboutActivity"

    private lateinit var binding: AboutBinding

    /**
     * Each viewModels() delegate creates its view model lazily, on first access, scoped to this
     * activity; initViewModel's observe calls are what first touch all three.
     */
    private val mViewModel: AboutViewModel by viewModels()
    private val mAgreementViewmodel: AgreementViewmodel by viewModels()
    private val mHomeViewModel: HomeViewModel by viewModels()

    //跳转协议页面
    private fun goAgreementPage(title: String, content: String) {
        val intent = Intent(this@AboutActivity, AgreementActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("content", content)
        startActivity(intent)
    }

    /**
     * Starts false, so the update check that onCreate starts only sets the row highlight.
     * onUpdateItemClick sets it to true, and nothing shown resets it, so every later settingInfo
     * result also shows the dialog or toast.
     */
    private var showUpgrade = false

    /**
     * Shared row list: initData creates it, performAgreementInfo appends agreement rows to it, and
     * performUpdate searches it for the update row to highlight.
     */
    private var mAboutList: ArrayList<AboutItemBean>? = null
    private var mAdapter: AboutAdapter? = null
    /**
     * Set by performFlagResultConfig; once true, later initData runs leave out the feedback row.
     */
    private var isHiddenFeedback = false

    /**
     * Builds a new list and a new adapter. The fixed row order is update, feedback (conditional),
     * app, SDK, filing, open source; agreement rows are appended later by performAgreementInfo.
     */
    private fun initData() {


        mAboutList = ArrayList()


        val update = AboutItemBean(
            AboutItemBean.ACTION_UPDATE,
            getString(R.string.about_item_update)
        )
        val feedback = AboutItemBean(
            AboutItemBean.ACTION_FEEDBACK,
            getString(R.string.about_item_feedback)
        )
        val sdk = AboutItemBean(AboutItemBean.ACTION_SDK, getString(R.string.about_item_sdk))
        val app = AboutItemBean(AboutItemBean.ACTION_APP, getString(R.string.about_item_app))


        mAdapter = AboutAdapter()
        // The adapter passes a nullable item, and !! asserts that it is present before
        // dispatching.
        mAdapter?.setOnItemClickListener {
            performItemClick(it!!)
        }

        mAboutList?.let { list ->
            list.add(update)

            // The feedback row needs both the flag config not hiding it and
            // FeedbackEntryHelper.feedbackEnabled. The !! throws if the config store has no
            // "activate_code". Lowercasing with Locale.ROOT makes "DouYin" match "douyin" whatever
            // the device locale is.
            if (!isHiddenFeedback && FeedbackEntryHelper.feedbackEnabled) {
                val activateCode =
                    AppConfig.getInstance().getString("activate_code")!!.lowercase(Locale.ROOT)
                // The feedback entry is left out for these activation codes
                when (activateCode) {
                    "bytedance", "douyin", "tiktok" -> {}
                    else -> list.add(feedback)
                }
            }

            list.run {
                add(app)
            }

            list.run {
                add(sdk)
            }
            list.run {
                add(
                    AboutItemBean(
                        AboutItemBean.ACTION_FILING,
                        getString(R.string.about_item_filing)
                    )
                )
            }

            list.run {
                add(
                    AboutItemBean(
                        AboutItemBean.ACTION_OPEN_SOURCE,
                        getString(R.string.about_item_open_source)
                    )
                )
            }

            mAdapter?.submitList(list)
        }
        // The adapter is set after the list is submitted, so a rebuild replaces the old adapter
        // completely.
        binding.list.adapter = mAdapter


    }

    override fun initViewModel(): BaseViewModel {

        // LiveData sends values only while the activity is at least started, which is after
        // onCreate has run initData, so the callbacks always find mAboutList built. The observers
        // are removed on destroy.
        mViewModel.settingInfo.observe(this, this::performUpdate)
        mAgreementViewmodel.agreementInfo.observe(this, this::performAgreementInfo)
        mHomeViewModel.flagResultBean.observe(this, this::performFlagResultConfig)

        return mViewModel
    }

    /**
     * Any result whose pair has both components true hides feedback and removes its row from the
     * current list. Two such results remove it twice, with the same outcome.
     */
    private fun performFlagResultConfig(data: FlagResultListBean?) {
        data?.results?.forEach { item ->
            item.isFeedbackFlagAndHidden().apply {
                if (first && second) {
                    isHiddenFeedback = true
                    mAboutList?.let { list ->
                        list.removeAll { it.action == AboutItemBean.ACTION_FEEDBACK }
                        mAdapter?.submitList(list)
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the row's action constant; an action not listed here does nothing.
     */
    fun performItemClick(item: AboutItemBean) {
        when {
            item.action == AboutItemBean.ACTION_PRIVACY -> onPrivacyItemClick()
            item.action == AboutItemBean.ACTION_PROTOCOL -> onProtocolItemClick()
            item.action == AboutItemBean.ACTION_UPDATE -> onUpdateItemClick()
            item.action == AboutItemBean.ACTION_FEEDBACK -> onFeedBackItemClick()
            item.action == AboutItemBean.ACTION_SDK -> onSDKItemClick()
            item.action == AboutItemBean.ACTION_APP -> onAppItemClick()
            item.action == AboutItemBean.ACTION_LINK -> onLinkItemClick(item)
            item.action == AboutItemBean.ACTION_FILING -> onFilingItemClick()
            item.action == AboutItemBean.ACTION_OPEN_SOURCE -> onOpenSourceItemClick()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 2018 the install held by mInstallUtil is resumed; other codes only
        // reach super.
        if (requestCode == 2018) {
            mInstallUtil?.install()
        }
    }


    /**
     * Three outcomes. If no agreement info has loaded yet, the bundled protocol URL opens. If
     * enable is false or userAgreement is empty, the bundled URL opens too. Otherwise the
     * server-supplied text is shown in AgreementActivity. A null enable counts as enabled, because
     * only an explicit false matches.
     */
    private fun onProtocolItemClick() {
        val bean = mAgreementViewmodel.agreementInfo.value
        bean?.let {
            if (it.enable == false || TextUtils.isEmpty(it.userAgreement)) {
                val url = getString(R.string.about_protocol_url)
                DeepLinkRouter.handleDeepLink(
                    this,
                    url,
                    getString(R.string.about_item_protocol)
                )

                // The return leaves the whole method, so goAgreementPage is skipped.
                return
            }
            goAgreementPage(getString(R.string.about_item_protocol), it.userAgreement!!)
        } ?: kotlin.run {
            val url = getString(R.string.about_protocol_url)
            DeepLinkRouter.handleDeepLink(
                this,
                url,
                getString(R.string.about_item_protocol)

            )
        }
    }

    /**
     * Same decision as onProtocolItemClick, but it checks privacyPolicy and falls back to the
     * bundled privacy URL.
     */
    private fun onPrivacyItemClick() {
        val bean = mAgreementViewmodel.agreementInfo.value
        bean?.let {
            if (it.enable == false || TextUtils.isEmpty(it.privacyPolicy)) {
                val url = getString(R.string.about_privacy_url)
                DeepLinkRouter.handleDeepLink(
                    this@AboutActivity,
                    url,
                    getString(R.string.about_item_privacy)
                )
                return
            }
            goAgreementPage(getString(R.string.about_item_privacy), it.privacyPolicy!!)
        } ?: kotlin.run {
            val url = getString(R.string.about_privacy_url)
            DeepLinkRouter.handleDeepLink(
                this@AboutActivity,
                url,
                getString(R.string.about_item_privacy)
            )
        }
    }

    private fun onUpdateItemClick() {
        // This must be set before checkUpdate so that performUpdate knows the user asked and shows
        // the dialog or the "already newest" toast.
        showUpgrade = true
        mViewModel.checkUpdate()
    }

    private fun onFeedBackItemClick() {
        val intent = Intent(this@AboutActivity, FeedbackActivity::class.java)
        startActivity(intent)
    }

    private fun onSDKItemClick() {
        val url = getString(R.string.about_sdk_url)
        DeepLinkRouter.handleDeepLink(this@AboutActivity, url, getString(R.string.about_item_sdk))
    }

    /**
     * Filing and open-source pages use route with no title, unlike the app and SDK rows, which
     * pass their row text as the title.
     */
    private fun onFilingItemClick() {
        val url = getString(R.string.about_icp_url)
        DeepLinkRouter.openLink(this@AboutActivity, url)
    }
    private fun onAppItemClick() {
        val url = getString(R.string.about_app_url)
        DeepLinkRouter.handleDeepLink(this@AboutActivity, url, getString(R.string.about_item_app))
    }

    private fun onOpenSourceItemClick() {
        val url = getString(R.string.about_opensource_url)
        DeepLinkRouter.openLink(this@AboutActivity, url)
    }

    private fun onLinkItemClick(item: AboutItemBean) {

        // Rows with no link ignore the click; item.content becomes the page title.
        item.link?.let {
            DeepLinkRouter.handleDeepLink(this, it, item.content)
        }

    }

    /**
     * EventBus calls POSTING subscribers on the posting thread, and it allows cancelEventDelivery
     * only from that mode. With priority 1 this runs before lower-priority subscribers, and the
     * cancel hides the event from them. The dialog update is then posted to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun onUpgradeProgress(event: UpdateEvent) {
        EventBus.getDefault().cancelEventDelivery(event)
        SdkUtils.bracketTag(logTag)
        TimeoutScheduler.post { performUploadProgress(event.progress) }
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun onInstallApk(event: ApkDownloadEvent) {
        EventBus.getDefault().cancelEventDelivery(event)
        SdkUtils.bracketTag(logTag)
        TimeoutScheduler.post {
            mProgressDialog?.dismiss()
            openAPKFile(this@AboutActivity, event.filePath)
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun onUpgradeFail(event: UpgradeFailEvent) {
        EventBus.getDefault().cancelEventDelivery(event)
        SdkUtils.bracketTag(logTag)
        TimeoutScheduler.post { mProgressDialog?.dismiss() }
    }

    /**
     * Views are bound by hand. Each findChildViewById result that is missing throws a
     * NullPointerException naming the resource ID, so a layout change fails at once instead of
     * later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LayoutInflater.from(this).inflate(R.layout.activity_about, null, false)
        val ivAppIcon = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_app_icon)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.iv_app_icon)
            )
        val listAbout = ViewBindings.findChildViewById<RecyclerView>(root, R.id.list_about)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.list_about)
            )
        val toolbar = ViewBindings.findChildViewById<View>(root, R.id.toolbar)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.toolbar)
            )
        LayoutTitlebarBinding.bind(toolbar)
        val tvApp = ViewBindings.findChildViewById<TextView>(root, R.id.tv_app)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.tv_app)
            )
        binding = AboutBinding(root as ConstraintLayout, ivAppIcon, listAbout, tvApp)
        // The EventBus registration is paired with unregister in onDestroy; without that pairing,
        // events would still reach a destroyed activity.
        EventBus.getDefault().register(this)
        StatusBarHelper.setLightStatusBar(this)
        StatusBarHelper.setStatusBarAlpha(this, 112)
        StatusBarHelper.makeStatusBarTransparent(this)
        setContentView(binding.root)

        setToolbar(getString(R.string.about_toolbar_title), false)

        // Observers are attached before the requests below start, so no result is missed.
        initViewModel()

        // For example, an app name "A" and version "1.2" give "A v1.2".
        val versionName = "${getString(R.string.app_name)} v${getAppVersionName(this@AboutActivity)}"
        binding.tvApp.text = versionName

        binding.tvApp.setOnLongClickListener {

            // A null device ID becomes "", and any ID shorter than 6 characters gives a toast
            // instead of the password dialog.
            val deviceID = DeviceUtils.getDeviceId(this@AboutActivity) ?: ""
            if (deviceID.length < 6) {
                ToastUtils.show(R.string.debug_device_id_unavailable)
            } else {
                val viewb = layoutInflater.inflate(R.layout.dialog_debug_password, null, false)
                val passwordInput = ViewBindings.findChildViewById<EditText>(viewb, R.id.et_password)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + viewb.resources.getResourceName(R.id.et_password)
                    )
                val layout = viewb as FrameLayout
                val etPassword = passwordInput
                // The positive button gets a null listener here and a real one in onShowListener.
                // AlertDialog's own listener would close the dialog on every press, and getButton
                // returns the button only after the dialog is shown. A wrong password therefore
                // keeps the dialog open.
                val dialog = AlertDialog.Builder(this@AboutActivity)
                    .setTitle(R.string.debug_password_title)
                    .setView(layout)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().apply {
                        setOnShowListener {
                            getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                                // The input is trimmed and uppercased with Locale.ENGLISH, so "
                                // ab12 " becomes "AB12", and is then checked by isMd5Equals
                                // against the device ID.
                                val password =
                                    etPassword.text.toString().trim().uppercase(Locale.ENGLISH)
                                if (isMd5Equals(password, deviceID)) {
                                    dismiss()
                                    showDebugInfo()
                                } else {
                                    ToastUtils.show(R.string.debug_wrong_password)
                                }
                            }
                        }
                    }
                // The keyboard's Go action runs the same check as the OK button. It returns true
                // to consume Go; other actions return false so their default handling still runs.
                passwordInput.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        val password =
                            etPassword.text.toString().trim().uppercase(Locale.ENGLISH)
                        if (isMd5Equals(password, deviceID)) {
                            dialog.dismiss()
                            showDebugInfo()
                        } else {
                            ToastUtils.show(R.string.debug_wrong_password)
                        }
                        true
                    } else {
                        false
                    }
                }
                dialog.show()
            }
            // Returning true consumes the long press, so no normal click follows it.
            true
        }

        binding.ivAppIcon.isLongClickable = true
        // A long press on the icon opens the debug info directly, without the password step.
        binding.ivAppIcon.setOnLongClickListener {
            showDebugInfo()
            true
        }

        initData()
        // This check runs with showUpgrade false, so its result only sets the highlight on the
        // update row.
        mViewModel.checkUpdate()
        // The trailing callback calls performAgreementInfo(null), which appends the default
        // privacy and protocol rows.
        mAgreementViewmodel.getAgreement(isVolc = true) {
            performAgreementInfo(null)
        }
        mHomeViewModel.getFeatureFlagConfig()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Finds the update row, sets its highlight from data.isUpdate and redraws the whole adapter.
     * The dialog or toast follows only when showUpgrade is true.
     */
    private fun performUpdate(data: VpnSettingBean) {


        val bean = mAboutList?.firstOrNull {
            it.action == AboutItemBean.ACTION_UPDATE
        }

        val update: VpnSettingBean.UpdateInfo? = data.update

        bean?.let {
            it.highLight = data.isUpdate
        }

        mAdapter?.notifyDataSetChanged()

        if (showUpgrade) {
            // A missing data.update is treated as no update available.
            if (update != null && update.isUpdate) {
                val upgradeInfo =
                    update.info
                // When mustUpgrade is true, the cancel text is null and the following flag is
                // false. Confirming saves the version string first and then calls installApk.
                DialogUtils.showDialog(
                    this@AboutActivity,
                    upgradeInfo,
                    2,
                    getString(R.string.upgrade_title),
                    getString(R.string.upgrade_confirm),
                    if (update.mustUpgrade) null else getString(R.string.upgrade_cancel),
                    !update.mustUpgrade,
                    false,
                    { _, _ ->
                        AppSupport.recordUpgrade(update.versionStr)
                        installApk(data)
                    },
                    { dialog, _ -> dialog.cancel() },
                )
            } else {
                ToastUtils.show(R.string.about_update_newest)
            }

        }
    }


    /**
     * The title and divider lookups only check that those views exist; only the close button and
     * the text view are used.
     */
    private fun showDebugInfo() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_single_text, null, false)
        val btnClose = ViewBindings.findChildViewById<Button>(view, R.id.btn_close)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btn_close)
            )
        val tvDebugInfo = ViewBindings.findChildViewById<TextView>(view, R.id.tv_debugInfo)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tv_debugInfo)
            )
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tv_title)
            )
        ViewBindings.findChildViewById<View>(view, R.id.v_line)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.v_line)
            )
        val layout = view as ConstraintLayout
        val userName = AppConfig.getString("ur_full", null)
        val corpCode = AppConfig.getString("activate_code")
        // trimIndent removes the shared leading indent, so each value sits on its own unindented
        // line.
        val debugInfo = """
            ${getString(R.string.debug_username, userName)}
            ${getString(R.string.debug_version, getAppVersionName(this))}
            Build Number: 2704
            ${getString(R.string.debug_corpcode, if (TextUtils.isEmpty(corpCode)) AppConfig.getString("activate_name") else corpCode)}
            ${getString(R.string.debug_os_version, Build.VERSION.SDK)}
            ${getString(R.string.debug_did, DeviceUtils.getDeviceId(this))}
            """.trimIndent()
        tvDebugInfo.text = debugInfo
        // A long press copies the same text block to the clipboard as plain text.
        tvDebugInfo.setOnLongClickListener {
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText(null, debugInfo))
            ToastUtils.show(R.string.about_debug_clipped)
            true
        }
        val dialog = AlertDialog.Builder(this, R.style.AlertDialog)
            .setView(layout)
            .create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // The width and background are set after show(), because the dialog window's size is
        // applied when it is shown. The width is 270 dp, so at density 2.0 it is 540 px.
        dialog.window!!.setLayout(DensityUtils.dp2px(TopGoApplication.appContext, 270f), LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        btnClose.setOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * A null bean, a null list or an empty list adds the default privacy and protocol rows. On the
     * null paths no submitList is called here. A non-null empty list still reaches the submitList
     * below.
     */
    private fun performAgreementInfo(bean: AgreementBean?) {
        val list: List<AgreementItemBean>? = bean?.agreementList
        if (bean == null || list == null || list.isEmpty()) {
            val privacy = AboutItemBean(AboutItemBean.ACTION_PRIVACY, getString(R.string.about_item_privacy))
            val protocol = AboutItemBean(AboutItemBean.ACTION_PROTOCOL, getString(R.string.about_item_protocol))
            mAboutList?.add(privacy)
            mAboutList?.add(protocol)
        }
        bean?.agreementList?.let { agreementList ->
            agreementList.forEach { agreementItemBean ->

                try {
                    // Non-greedy groups make each anchor a separate match, so one link string can
                    // hold several rows. For example, <a href="p">T</a> gives group 1 as href="p"
                    // and group 2 as T. Named groups keep their positional numbers 1 and 2.
                    val pattern = Pattern.compile("<a\\s*(?<href>.*?)>(?<label>.*?)</a>")
                    SdkUtils.logInfo(TAG, "link=${agreementItemBean.link}")
                    // An item with a null link gives a null matcher, so the loop body never runs
                    // for it.
                    val matcher = agreementItemBean.link?.let { pattern.matcher(it) }

                    while (matcher?.find() == true) {
                        val link = matcher.group(1)
                        val label = matcher.group(2)
                        if (link != null && label != null) {
                            val title = label.trimStart('《').trimEnd('》').trimStart('"').trimEnd('"')
                            val item = AboutItemBean(AboutItemBean.ACTION_LINK, title)
                            item.link = link.replace("href=\"", "")
                                .trimEnd('"')
                            mAboutList?.add(item)
                        }
                        SdkUtils.logInfo(TAG, "agreement item link=${link}")
                        SdkUtils.logInfo(TAG, "agreement item label=${label}")
                    }
                } catch (e: Throwable) {
                    SdkUtils.logError(TAG, "agreement parse error ", e)
                }
            }
            SdkUtils.logInfo(TAG, "about list =${mAboutList}")
            mAboutList?.let {
                mAdapter?.submitList(it)
            }
        }

    }

    companion object {
        /**
         * Used as the trace tag in the EventBus handlers, while the instance TAG labels the
         * agreement parsing logs.
         */
        private val logTag = "AboutActivity"

        /** Long press on the version text (LongClickAdapter kind 0): the debug password dialog it opens. */
        @JvmStatic
        fun forwardDebugPasswordClick(activity: AboutActivity, view: View?): Boolean =
            activity.binding.tvApp.performLongClick()

        /** Long press on the icon (LongClickAdapter kind 1): the debug info, without the password. */
        @JvmStatic
        fun forwardShowDebugInfo(activity: AboutActivity, view: View?): Boolean {
            activity.showDebugInfo()
            return true
        }

        /** The update dialog's cancel (DialogClickHandler kind 0), as its own cancel does. */
        @JvmStatic
        fun forwardUpdateCancel(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        /** A dialog's close button (DismissDialogClickListener kind 0). */
        @JvmStatic
        fun forwardDismissDialog(dialog: AlertDialog, view: View?) {
            dialog.dismiss()
        }

        /** The debug password dialog's OK (AboutDialogActions): the right password shows the debug info. */
        @JvmStatic
        fun onDebugPasswordEntered(activity: AboutActivity, dialog: AlertDialog, password: String, deviceId: String) {
            if (isMd5Equals(password, deviceId)) {
                dialog.dismiss()
                activity.showDebugInfo()
            } else {
                ToastUtils.show(R.string.debug_wrong_password)
            }
        }
    }
}
