/*
 * Builds the VPN settings screen, where the user picks a tunnel mode (split, full or proxy), a
 * node for that mode and, for cloud nodes, an export. onViewCreated reads the current mode from
 * the activity-scoped HomeViewModel, picks the fastest cloud location, starts export and location
 * loads, and observes LiveData from VpnLocationViewModel and ZtnaNodeViewModel, whose observers
 * call back into this fragment. initVpnModes and updateModeButtons decide which mode buttons show
 * and end in updateNodeList, which swaps the one RecyclerView between a ZTNA node adapter and two
 * location adapters that are created once and kept. Export state (selectedExport,
 * isFetchingExports) is shared between fetchVpnExports and updateVpnExports, and the bottom sheet
 * opens only for a forced fetch.
 */
package com.bytedance.topgo.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.adapter.VpnExportAdapter
import com.bytedance.topgo.activity.adapter.VpnNodeAdapter
import com.bytedance.topgo.activity.adapter.ZtnaNodeAdapter
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.base.vpn.VpnUtils
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeMapper
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeUiModel
import com.bytedance.topgo.bean.VpnExportInfoBean
import com.bytedance.topgo.bean.VpnExportListInfoBean
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.view.DrawableCenterTextView
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.bytedance.topgo.viewmodel.VpnLocationViewModel
import com.bytedance.topgo.viewmodel.ZtnaNodeViewModel
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.ThreadMode
import unnamed.BaseFragment
import unnamed.ClickHandler
import unnamed.DensityUtils
import unnamed.DialogDismissListener
import unnamed.DialogView
import unnamed.ErrorLayoutBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.StatusBarHelper
import unnamed.FunctionObserver
import unnamed.SdkUtils
import unnamed.SelectorComparator
import unnamed.ServerLocationsCallback
import unnamed.SortKeySelector
import unnamed.LayoutTitlebarBinding
import unnamed.ToastUtils
import unnamed.ViewBindingHolder
import unnamed.VpnLocationLoadFailedEvent
import unnamed.VpnPrefs
import unnamed.VpnProtocolClickListener
import unnamed.VpnSettingCallback
import unnamed.VpnSettingClickListener
import unnamed.VpnSettingObserver
import unnamed.VpnSortComparator
import unnamed.ZtnaNodeResolver

class VpnSettingFragment() : BaseFragment() {

    /**
     * Scoped to the host activity, so the mode and node choices written here are the same ones the
     * rest of the activity reads.
     */
    val homeViewModelRef: HomeViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Binding is done by hand: each required child is looked up in turn, and missingId always
        // holds the ID being checked, so the exception below names the first view that is absent.
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_vpn_setting, null, false)
        var missingId = R.id.layout_error
        val errorView = ViewBindings.findChildViewById<View>(view, R.id.layout_error)
        if (errorView != null) {
            val errorBinding = ErrorLayoutBinding.bind(errorView)
            missingId = R.id.layout_mode
            val modeLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_mode)
            if (modeLayout != null) {
                missingId = R.id.layout_titlebar
                val titlebarView = ViewBindings.findChildViewById<View>(view, R.id.layout_titlebar)
                if (titlebarView != null) {
                    val titlebarBinding = LayoutTitlebarBinding.bind(titlebarView)
                    missingId = R.id.list_vpn_node
                    val nodeList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.list_vpn_node)
                    if (nodeList != null) {
                        missingId = R.id.tv_curent_mode
                        val currentModeText = ViewBindings.findChildViewById<TextView>(view, R.id.tv_curent_mode)
                        if (currentModeText != null) {
                            missingId = R.id.tv_full
                            val fullText = ViewBindings.findChildViewById<DrawableCenterTextView>(view, R.id.tv_full)
                            if (fullText != null) {
                                missingId = R.id.tv_proxy
                                val proxyText = ViewBindings.findChildViewById<DrawableCenterTextView>(view, R.id.tv_proxy)
                                if (proxyText != null) {
                                    missingId = R.id.tv_split
                                    val splitText = ViewBindings.findChildViewById<DrawableCenterTextView>(view, R.id.tv_split)
                                    if (splitText != null) {
                                        val root = view as ConstraintLayout
                                        // Only reached when every required child exists; the root
                                        // must be a ConstraintLayout or the cast throws.
                                        mBinding = ViewBindingHolder(
                                            root, errorBinding, modeLayout, titlebarBinding, nodeList,
                                            currentModeText, fullText, proxyText, splitText, 5
                                        )
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId still names that view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so events stop arriving once the view is
        // gone.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initVpnModes, which checks this value against the supported modes and
        // may replace it.
        currentVpnProtocol = homeViewModelRef.currentVpnMode

        // With no activity attached the split node falls back to the literal "Auto" instead of the
        // saved name.
        val splitNode = if (activity != null) VpnPrefs.getNode() else "Auto"

        homeViewModelRef.setNodeForMode(FinalVpnProtocol.SPLIT, splitNode)
        homeViewModelRef.setNodeForMode(FinalVpnProtocol.PROXY, ztnaNodeViewModel.selectedNode.nodeName)

        StatusBarHelper.initStatusBar(activity)
        EventBus.getDefault().register(this)

        // Pushes the title bar below the status bar by adding its height as a top margin.
        val layoutParams = (mBinding.layoutTitlebar as LayoutTitlebarBinding).container.layoutParams
        (layoutParams as ConstraintLayout.LayoutParams).topMargin =
            StatusBarHelper.getStatusBarHeight(TopGoApplication.instance)

        (mBinding.layoutTitlebar as LayoutTitlebarBinding).title.text = getString(R.string.home_vpn_setting_title)
        (mBinding.layoutTitlebar as LayoutTitlebarBinding).moreAction.text = getString(R.string.home_vpn_setting_ok)
        (mBinding.layoutTitlebar as LayoutTitlebarBinding).moreAction.setOnClickListener(VpnSettingClickListener(this, 0))
        (mBinding.layoutTitlebar as LayoutTitlebarBinding).ivBack.setOnClickListener(VpnSettingClickListener(this, 1))

        // Each click listener gets this fragment plus a distinct index from 0 to 3 for the title
        // bar and error layout actions.
        initVpnModes()
        // Runs before fetchVpnExports because that method reads mCloudNodeBean, which this call
        // sets; with no cloud locations it is set to null and no export request is made.
        selectFastestCloudNode(VpnLocationCacheManager.networkVpnLocBeans)

        // A non-forced fetch leaves isFetchingExports false, so its result updates the adapters
        // without opening the export sheet.
        run { fetchVpnExports(false) }

        ((mBinding.layoutError as ErrorLayoutBinding).actionButton as Button)
            .setOnClickListener(VpnSettingClickListener(this, 2))
        ((mBinding.layoutError as ErrorLayoutBinding).actionText as TextView)
            .setOnClickListener(VpnSettingClickListener(this, 3))

        vpnLocationViewModel.vpnLocationList.observe(
            viewLifecycleOwner,
            FunctionObserver(4, VpnSettingObserver(this, 1))
        )
        // Applies exports already held by the view model at once, so the adapters are filled
        // before the observer below fires.
        val value = vpnLocationViewModel.vpnExports.value as VpnExportListInfoBean?
        if (value != null) {
            val exports = value.exports
            if (exports != null) {
                updateVpnExports(exports)
            }
        }

        vpnLocationViewModel.vpnExports.observe(
            viewLifecycleOwner,
            FunctionObserver(4, VpnSettingObserver(this, 2))
        )

        ztnaNodeViewModel.ztnaNodeList.observe(
            viewLifecycleOwner,
            FunctionObserver(4, VpnSettingObserver(this, 3))
        )
        ztnaNodeViewModel.ztnaNodeError.observe(
            viewLifecycleOwner,
            FunctionObserver(4, VpnSettingObserver(this, 4))
        )

        // Passes false as isManual for the first load.
        run { refreshVpnLocations(false) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnLocationLoadFailed(event: VpnLocationLoadFailedEvent) {
    }

    /**
     * Ensures currentVpnProtocol is a supported mode, then shows either a single node list or the
     * mode selector.
     */
    fun initVpnModes() {
        val supportVpnMode =
            UnifiedVpnRouter.getInstance(true, true).supportVpnMode

        // Fall back to the first supported mode when the current one is not supported
        val current = currentVpnProtocol
        // Example: supported [FULL, PROXY] with current SPLIT gives FULL; an empty supported list
        // keeps the current value unchanged.
        currentVpnProtocol = if (supportVpnMode.isNotEmpty() && !supportVpnMode.contains(current)) {
            supportVpnMode.first()
        } else {
            current
        }

        filterVpnLocations(VpnInfoBean.VpnMode.SPLIT)
        filterVpnLocations(VpnInfoBean.VpnMode.FULL)

        // With zero or one supported mode there is nothing to choose, so the mode label and
        // selector are hidden and only the node list is shown.
        if (supportVpnMode.size <= 1) {
            (mBinding.tvCurrentMode as TextView).visibility = View.GONE
            (mBinding.layoutMode as ConstraintLayout).visibility = View.GONE
            updateNodeList(currentVpnProtocol)
            return
        }

        (mBinding.tvCurrentMode as TextView).visibility = View.VISIBLE
        (mBinding.layoutMode as ConstraintLayout).visibility = View.VISIBLE
        // Also refreshes the node list, since updateModeButtons ends by calling updateNodeList.
        updateModeButtons(currentVpnProtocol, supportVpnMode)

        // Each mode button receives the router, this fragment, the supported list and its own
        // index 0, 1 or 2.
        val instance = UnifiedVpnRouter.getInstance(true, true)
        (mBinding.tvSplit as DrawableCenterTextView)
            .setOnClickListener(VpnProtocolClickListener(instance, this, supportVpnMode, 0))
        (mBinding.tvFull as DrawableCenterTextView)
            .setOnClickListener(VpnProtocolClickListener(instance, this, supportVpnMode, 1))
        (mBinding.tvProxy as DrawableCenterTextView)
            .setOnClickListener(VpnProtocolClickListener(instance, this, supportVpnMode, 2))
    }

    /**
     * Leaves the progress dialog up while a ping is still pending, so it is hidden only after both
     * loading and pinging finish.
     */
    fun hideProgressIfIdle() {
        if (!isPingPending) {
            hideProgressDialog()
        }
    }

    /**
     * Chooses the export to show, pushes it to both location adapters, and opens the export picker
     * only when a forced fetch is waiting.
     */
    fun updateVpnExports(vpnExportsInfo: List<VpnExportInfoBean>?) {
        val lastSelectedId = VpnPrefs.getExportId()
        var defaultExport: VpnExportInfoBean? = null

        // Takes the first entry flagged default; later default entries are ignored.
        if (!vpnExportsInfo.isNullOrEmpty()) {
            val iterator = vpnExportsInfo.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.default) {
                    defaultExport = next
                    break
                }
            }

            // An export already chosen in this fragment is kept, so later refreshes never override
            // the user's pick.
            if (selectedExport == null) {
                // Example: saved id 7 with ids [3, 7] and 3 default selects 7; saved id 9 finds no
                // match and selects 3; saved id 0 skips the lookup and selects 3.
                selectedExport = if (lastSelectedId != 0) {
                    vpnExportsInfo.firstOrNull { it.id != null && lastSelectedId == it.id } ?: defaultExport
                } else {
                    defaultExport
                }
            }
        } else {
            // An empty or null list clears the selection so adapters do not show an export that no
            // longer exists.
            selectedExport = null
        }

        val hasExports = !vpnExportsInfo.isNullOrEmpty()
        splitNodeAdapter?.updateVpnExport(selectedExport, false, hasExports)
        fullNodeAdapter?.updateVpnExport(selectedExport, false, hasExports)

        // Only a forced fetchVpnExports sets this flag; background refreshes stop here.
        if (!isFetchingExports) {
            return
        }

        // Cleared first so a later non-forced update cannot reopen the sheet.
        isFetchingExports = false
        if (vpnExportsInfo.isNullOrEmpty()) {
            // For a forced fetch, an empty result gives a toast instead of an empty sheet.
            ToastUtils.show(R.string.vpn_export_none_tips)
            return
        }

        val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_bottom_sheet_vpn_export, null, false)
        // Same step-by-step binding as onCreateView: missingId tracks the view being checked and
        // the exception names the first one missing.
        var missingId = R.id.iv_close
        val closeView = ViewBindings.findChildViewById<ImageView>(dialogView, R.id.iv_close)
        if (closeView != null) {
            missingId = R.id.rv_nodes
            val nodesView = ViewBindings.findChildViewById<RecyclerView>(dialogView, R.id.rv_nodes)
            if (nodesView != null) {
                missingId = R.id.tv_right
                val rightView = ViewBindings.findChildViewById<TextView>(dialogView, R.id.tv_right)
                if (rightView != null) {
                    missingId = R.id.tv_title
                    if (ViewBindings.findChildViewById<TextView>(dialogView, R.id.tv_title) != null) {
                        missingId = R.id.v_line
                        if (ViewBindings.findChildViewById<View>(dialogView, R.id.v_line) != null) {
                            val layout = dialogView as ConstraintLayout
                            // The holder is created before the dialog so the close and confirm
                            // listeners can capture it now; it is filled in once the dialog
                            // exists.
                            val dialogRef = Ref.ObjectRef<DialogView?>()
                            closeView.setOnClickListener(DialogDismissListener(dialogRef, 2))

                            val exportAdapter = VpnExportAdapter(vpnExportsInfo, selectedExport)
                            nodesView.layoutManager = LinearLayoutManager(activity)
                            nodesView.adapter = exportAdapter
                            // Confirm handler receives this fragment, the adapter holding the
                            // user's choice, and the dialog holder.
                            rightView.setOnClickListener(ClickHandler(2, this, exportAdapter, dialogRef))

                            val context = activity
                            // With no activity no dialog is built, so the holder stays null and
                            // the sheet is never shown.
                            val dialog = if (context != null) {
                                DialogView(context, R.style.CustomBottomSheetDialog)
                            } else {
                                null
                            }
                            dialog?.apply {
                                setCanceledOnTouchOutside(true)
                                setCancelable(true)
                                setContentView(layout)
                                show()
                            }
                            // Set after show(), so the listeners see the dialog only once it is on
                            // screen.
                            dialogRef.element = dialog
                            return
                        }
                    }
                }
            }
        }
        val resourceName = dialogView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Pings the cached network locations; VpnSettingCallback index 2 handles the result when the
     * ping manager starts.
     */
    fun pingVpnLocations() {
        SdkUtils.logInfo(TAG, "start pingVpnLocation")
        val excuted = VpnLocationPingManager.execute(
            VpnLocationCacheManager.networkVpnLocBeans,
            VpnSettingCallback(this, 2)
        )
        // When execute returns false no result callback is expected, so the progress is hidden and
        // the modes rebuilt right away.
        if (!excuted) {
            hideProgressIfIdle()
            initVpnModes()
        }
    }

    /**
     * Requests server locations, passing isManual to the callback and its negation as the last
     * argument.
     */
    fun refreshVpnLocations(isManual: Boolean) {
        vpnLocationViewModel.getServerLocations(true, null, ServerLocationsCallback(isManual, this), !isManual)

        // ZTNA nodes are refreshed only when proxy mode is supported, so other setups never
        // request them.
        if (UnifiedVpnRouter.getInstance(true, true).supportVpnMode
                .contains(FinalVpnProtocol.PROXY)
        ) {
            ztnaNodeViewModel.refreshNodes()
        }
    }

    /**
     * Log tag for this fragment's SdkUtils messages.
     */
    val TAG: String = "VpnSettingFragment"

    /**
     * Shows the node list for the given mode, creating its adapter on first use and hiding or
     * showing the error layout.
     */
    fun updateNodeList(protocol: FinalVpnProtocol) {
        // Proxy mode lists ZTNA nodes and never shows the error layout, even when the location
        // cache is empty.
        if (protocol == FinalVpnProtocol.PROXY) {
            ((mBinding.layoutError as ErrorLayoutBinding).rootLayout as LinearLayout).visibility = View.GONE
            (mBinding.listVpnNode as RecyclerView).visibility = View.VISIBLE

            // Make sure the auto node is always offered
            var currentNodes: List<ZtnaNodeUiModel> = ztnaNodeViewModel.currentNodes
            // Appends the auto node when absent, so an empty node list still offers one entry.
            if (currentNodes.none { it.isAuto }) {
                currentNodes = currentNodes + listOf(ZtnaNodeMapper.autoNode())
            }

            val sortedList = currentNodes.sortedWith(SelectorComparator(SortKeySelector(8), 4))
            val selectedNode = ztnaNodeViewModel.selectedNode

            // When the saved node is not auto but resolves to "auto" against the current list,
            // auto is saved as the selection.
            if (!selectedNode.isAuto &&
                ZtnaNodeResolver.resolveStableId(ZtnaNodeMapper.stableIdOf(selectedNode), sortedList) == "auto"
            ) {
                ztnaNodeViewModel.saveSelectedNode(ZtnaNodeMapper.autoNode())
            }

            // A stable ID already held by the adapter wins over the saved node, so rebuilding the
            // list keeps the user's unsaved highlight.
            val selectedStableId = ztnaNodeAdapter?.getCurrentStableId() ?: ZtnaNodeMapper.stableIdOf(selectedNode)
            var adapter = ztnaNodeAdapter
            if (adapter == null) {
                adapter = ZtnaNodeAdapter()
                ztnaNodeAdapter = adapter
            }

            // The ID is resolved against the sorted list before use, so the adapter is never given
            // an ID missing from its list.
            adapter.setCurrentStableId(ZtnaNodeResolver.resolveStableId(selectedStableId, sortedList))
            adapter.submitList(sortedList)
            (mBinding.listVpnNode as RecyclerView).adapter = adapter
            return
        }

        // Split and full modes need cached locations; without any the error layout replaces the
        // list.
        if (VpnLocationCacheManager.vpnLocBeans.isNullOrEmpty()) {
            ((mBinding.layoutError as ErrorLayoutBinding).rootLayout as LinearLayout).visibility = View.VISIBLE
            (mBinding.listVpnNode as RecyclerView).visibility = View.GONE
            return
        }

        ((mBinding.layoutError as ErrorLayoutBinding).rootLayout as LinearLayout).visibility = View.GONE
        (mBinding.listVpnNode as RecyclerView).visibility = View.VISIBLE

        if (protocol == FinalVpnProtocol.FULL) {
            val currentMode = homeViewModelRef.currentWireGuardNode
            val hasVpnNode = VpnUtils.isHasVpnNode(currentMode, VpnInfoBean.VpnMode.FULL)

            // Built once and reused; its initial node and export are set only at creation, later
            // updates arrive through updateVpnExports.
            if (fullNodeAdapter == null) {
                fullNodeAdapter = VpnNodeAdapter().apply {
                    updateVpnExport(selectedExport, false)
                    // Starts on the current WireGuard node only when that node supports full mode,
                    // otherwise on "Auto".
                    setCurrentNode(if (hasVpnNode) homeViewModelRef.currentWireGuardNode else "Auto")
                    setOnSelectExportListener(VpnSettingCallback(this@VpnSettingFragment, 0))
                }
            }

            // Toasts only when both the active and the requested mode are WireGuard and the
            // current node cannot serve full mode.
            if (homeViewModelRef.currentVpnMode.isWireGuard && protocol.isWireGuard && !hasVpnNode) {
                ToastUtils.show(R.string.vpn_err_not_support_full)
            }

            // The list is re-sorted and resubmitted on every call, even when the adapter already
            // existed.
            fullNodeAdapter?.submitList(getSortedVpnLocations(VpnInfoBean.VpnMode.FULL))
            (mBinding.listVpnNode as RecyclerView).adapter = fullNodeAdapter
            return
        }

        // Split branch mirrors the full one, with split support checks, callback index 1 and its
        // own toast text.
        val currentMode = homeViewModelRef.currentWireGuardNode
        val hasVpnNode = VpnUtils.isHasVpnNode(currentMode, VpnInfoBean.VpnMode.SPLIT)
        if (splitNodeAdapter == null) {
            splitNodeAdapter = VpnNodeAdapter().apply {
                updateVpnExport(selectedExport, false)
                setCurrentNode(if (hasVpnNode) homeViewModelRef.currentWireGuardNode else "Auto")
                setOnSelectExportListener(VpnSettingCallback(this@VpnSettingFragment, 1))
            }
        }

        if (homeViewModelRef.currentVpnMode.isWireGuard && protocol.isWireGuard && !hasVpnNode) {
            ToastUtils.show(R.string.vpn_err_not_support_split)
        }

        splitNodeAdapter?.submitList(getSortedVpnLocations(VpnInfoBean.VpnMode.SPLIT))
        (mBinding.listVpnNode as RecyclerView).adapter = splitNodeAdapter
    }

    /**
     * Requests exports from the first API endpoint of the selected cloud location; nothing happens
     * without one or with no endpoints.
     */
    fun fetchVpnExports(forceFetch: Boolean) {
        vpnLocationViewModel.mCloudNodeBean?.let { cloudNode ->
            val vpnDotBeans = cloudNode.vpnDotBeans
            if (vpnDotBeans != null && vpnDotBeans.size > 0) {
                val dot = vpnDotBeans[0]
                // Records whether this request should open the export sheet when its result
                // reaches updateVpnExports.
                isFetchingExports = forceFetch
                if (forceFetch) {
                    showProgressDialog()
                }
                vpnLocationViewModel.getVpnExports(
                    dot.apiIp,
                    dot.apiPort,
                    VpnSettingObserver(this, 0)
                )
            }
        }
    }

    /**
     * Picks the cloud location with the lowest first-endpoint delay and stores it as
     * mCloudNodeBean; a null list leaves it untouched.
     */
    fun selectFastestCloudNode(beans: List<VpnLocationBean>?) {
        if (beans != null) {
            var fastestNode: VpnLocationBean? = null
            val cloudNodes = ArrayList<VpnLocationBean>()

            for (bean in beans) {
                if (bean.isCloudNode) {
                    cloudNodes.add(bean)
                }
            }

            // A failed ping counts as a 2000 ms delay
            for (candidate in cloudNodes) {
                val candidateDot = candidate.vpnDotBeans!![0]
                // Example: A ok at 120 ms, B failed, C ok at 80 ms gives A (120 beats
                // Long.MAX_VALUE), keeps A over B (2000 ms), then picks C; ties keep the earlier
                // location.
                val candidateDelay = if (candidateDot.testOk) candidateDot.delay else 2000L

                val fastestDot = fastestNode?.vpnDotBeans?.get(0)
                val fastestDelay = if (fastestDot != null) {
                    if (fastestDot.testOk) fastestDot.delay else 2000L
                } else {
                    Long.MAX_VALUE
                }

                if (candidateDelay < fastestDelay) {
                    fastestNode = candidate
                }
            }

            // When no location is a cloud node this stores null, which makes fetchVpnExports do
            // nothing.
            vpnLocationViewModel.mCloudNodeBean = fastestNode
        }
    }

    /**
     * Bounds are set to 24 dp square because setCompoundDrawables draws a drawable at its existing
     * bounds.
     */
    fun loadScaledDrawable(resId: Int): Drawable {
        val scaledSize = DensityUtils.dp2px(activity, 24)
        return resources.getDrawable(resId).apply {
            setBounds(0, 0, scaledSize, scaledSize)
        }
    }

    /**
     * Shows only the supported mode buttons, highlights the given one with background and icon,
     * and then shows its node list.
     */
    fun updateModeButtons(protocol: FinalVpnProtocol, supportedModes: List<FinalVpnProtocol>) {
        val isFull = protocol == FinalVpnProtocol.FULL
        val isSplit = protocol == FinalVpnProtocol.SPLIT
        val isProxy = protocol == FinalVpnProtocol.PROXY

        (mBinding.tvFull as DrawableCenterTextView).visibility =
            if (supportedModes.contains(FinalVpnProtocol.FULL)) View.VISIBLE else View.GONE
        (mBinding.tvSplit as DrawableCenterTextView).visibility =
            if (supportedModes.contains(FinalVpnProtocol.SPLIT)) View.VISIBLE else View.GONE
        (mBinding.tvProxy as DrawableCenterTextView).visibility =
            if (supportedModes.contains(FinalVpnProtocol.PROXY)) View.VISIBLE else View.GONE

        (mBinding.tvFull as DrawableCenterTextView).isSelected = isFull
        (mBinding.tvSplit as DrawableCenterTextView).isSelected = isSplit
        (mBinding.tvProxy as DrawableCenterTextView).isSelected = isProxy

        (mBinding.tvFull as DrawableCenterTextView).background =
            if (isFull) resources.getDrawable(R.drawable.bg_white_radius4) else null
        (mBinding.tvSplit as DrawableCenterTextView).background =
            if (isSplit) resources.getDrawable(R.drawable.bg_white_radius4) else null
        (mBinding.tvProxy as DrawableCenterTextView).background =
            if (isProxy) resources.getDrawable(R.drawable.bg_white_radius4) else null

        (mBinding.tvFull as DrawableCenterTextView).setCompoundDrawables(
            loadScaledDrawable(
                if (isFull) R.drawable.home_body_fp_vpn_mode_full_selected else R.drawable.home_body_fp_vpn_mode_full_not_selected
            ),
            null,
            null,
            null
        )
        (mBinding.tvSplit as DrawableCenterTextView).setCompoundDrawables(
            loadScaledDrawable(
                if (isSplit) R.drawable.home_body_fp_vpn_mode_split_selected else R.drawable.home_body_fp_vpn_mode_split_not_selected
            ),
            null,
            null,
            null
        )
        (mBinding.tvProxy as DrawableCenterTextView).setCompoundDrawables(
            loadScaledDrawable(
                if (isProxy) R.drawable.ic_vpn_mode_tgw_selected2 else R.drawable.ic_vpn_mode_tgw_normal
            ),
            null,
            null,
            null
        )

        // Keeps the list in step with the highlighted button after every mode change.
        updateNodeList(protocol)
    }

    companion object {
        /**
         * Returns the locations to list for a mode; without stable-delay mode or ping results it
         * returns the cache's own list for that mode.
         */
        fun filterVpnLocations(type: VpnInfoBean.VpnMode): List<VpnLocationBean?>? {
            if (!VpnLocationPingManager.delayStableEnable) {
                return VpnLocationCacheManager.getShowVpnLocBeans(type)
            }

            val useResults = VpnLocationPingManager.currentUsePingResult
            if (useResults.isNullOrEmpty()) {
                return VpnLocationCacheManager.getShowVpnLocBeans(type)
            }

            val filtered = ArrayList<VpnLocationBean>()
            // Only the first cloud location supporting the mode is kept
            var cloudAdded = false

            // Keeps result order; "Auto" always passes, entries without endpoints are dropped, and
            // other entries pass only if their first endpoint supports the mode.
            for (location in useResults) {
                if ("Auto" == location.name) {
                    filtered.add(location)
                    continue
                }

                val dots = location.vpnDotBeans
                if (dots.isNullOrEmpty()) {
                    continue
                }

                val node = dots[0]
                val supportsFull = type == VpnInfoBean.VpnMode.FULL && node.supportFull()
                val supportsSplit = type == VpnInfoBean.VpnMode.SPLIT && node.supportSplit()

                // Cloud locations are limited to the first one supporting the mode; example for
                // FULL, [Auto, cloud1, cloud2, edge] all supporting full gives [Auto, cloud1,
                // edge].
                if ("cloud" == node.type) {
                    if (supportsFull) {
                        if (!cloudAdded) {
                            cloudAdded = true
                            filtered.add(location)
                        }
                    } else if (supportsSplit && !cloudAdded) {
                        cloudAdded = true
                        filtered.add(location)
                    }
                } else if (supportsFull || supportsSplit) {
                    filtered.add(location)
                }
            }

            return filtered
        }

        /**
         * Filters for the mode, then sorts a copy, so the list returned by the filter is never
         * reordered.
         */
        fun getSortedVpnLocations(type: VpnInfoBean.VpnMode): List<VpnLocationBean?>? {
            val filtered = filterVpnLocations(type)
            // Null or empty results are returned as they are, without copying.
            if (filtered.isNullOrEmpty()) {
                return filtered
            }

            val sorted = ArrayList<VpnLocationBean?>()
            sorted.addAll(filtered)
            // Sorting happens only when the stored preference equals 1; the default 0 keeps the
            // filter's order.
            if (MMKV.mmkvWithID("vpn_selected")
                    .decodeInt("vpn_list_sort_by", 0) == 1
            ) {
                sorted.sortWith(VpnSortComparator(8))
            }
            return sorted
        }
    }

    /**
     * True while a location ping is running; hideProgressIfIdle reads it to keep the progress
     * dialog up.
     */
    var isPingPending: Boolean = false
    /**
     * Location adapters are created lazily in updateNodeList and reused for the life of the
     * fragment.
     */
    var splitNodeAdapter: VpnNodeAdapter? = null
    var fullNodeAdapter: VpnNodeAdapter? = null
    var ztnaNodeAdapter: ZtnaNodeAdapter? = null
    /**
     * Default only; onViewCreated replaces it with the view model's mode and initVpnModes may
     * change it again.
     */
    @JvmField
    var currentVpnProtocol: FinalVpnProtocol = FinalVpnProtocol.SPLIT
    /**
     * Once set while exports exist, updateVpnExports keeps it across refreshes; an empty export
     * list clears it.
     */
    var selectedExport: VpnExportInfoBean? = null
    /**
     * Set only by a forced fetchVpnExports and cleared by the next updateVpnExports that sees it.
     */
    var isFetchingExports: Boolean = false
    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    lateinit var mBinding: ViewBindingHolder
    /**
     * Activity-scoped, so locations, exports and the chosen cloud location are shared with other
     * screens of the same activity.
     */
    val vpnLocationViewModel: VpnLocationViewModel by activityViewModels<VpnLocationViewModel>()
    val ztnaNodeViewModel: ZtnaNodeViewModel by activityViewModels<ZtnaNodeViewModel>()
}
