/*
 * Lets the user bind a device, identified by the serial number, name and MAC from the launching
 * intent, to a conference room under a chosen device name. On creation the view model is asked for
 * the room tree, and its observer passes the tree to levelOrder, which uses findPath to flatten it
 * into sorted buildings of leaf rooms kept in mBuildingList. Tapping the location opens the room
 * chooser from that list; if the list is not loaded yet, the tap first refreshes it, and
 * needShowChooseDialog opens the chooser when the result arrives. Picking a room fills in a
 * default device name, and confirming sends a bind request; a "success" result closes the
 * activity.
 */
package com.bytedance.topgo.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.CastBuildingBean
import com.bytedance.topgo.bean.CastRoomBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.ConferenceRoomBean
import com.bytedance.topgo.viewmodel.CastViewModel
import com.volcengine.corplink.R

import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Deque

import unnamed.ActivityCastActivateBinding
import unnamed.BaseViewModel
import unnamed.CastChooseRoomDialog
import unnamed.LogSink
import unnamed.LayoutTitlebarBinding
import unnamed.SdkUtils
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.AppConfig

/**
 * 申请并绑定会议室Activity
 */
class CastActivateActivity : BaseActivity() {

    /**
     * Built by hand in onCreate, so it must not be read before super.onCreate has returned and the
     * binding is assigned.
     */
    private lateinit var mBinding: ActivityCastActivateBinding

    val TAG = "CastActivateActivity"

    private val mCastViewModel: CastViewModel by viewModels()

    private var mCastChooseRoomDialog: CastChooseRoomDialog? = null
    /**
     * The room last picked in the chooser; performActivate needs it and its id before it sends a
     * bind request.
     */
    private var mSelectedCastRoom: CastRoomBean? = null
    /**
     * Stays null until a room tree has been flattened; the location click handler treats null as
     * "not loaded yet" and triggers a refresh.
     */
    private var mBuildingList: ArrayList<CastBuildingBean>? = null
    /**
     * Default device name derived from the picked room, for example "NorthB1-3F-301-3".
     */
    private var mCurrentFullName: String? = null

    /**
     * Read from intent extras in onCreate; a null serial or MAC makes performActivate show the
     * no-room toast instead of binding.
     */
    private var mDeviceSn: String? = null
    private var mDeviceName: String? = null
    private var mDeviceMac: String? = null

    /**
     * 通过点击选择会议室 重新获取大楼信息 后 打开会议室选择窗口
     */
    private var needShowChooseDialog = false


    /**
     * Walks the tree breadth-first and stops at level 3, because level-3 nodes never enqueue their
     * children. Level 1 is the root, level 2 the first prefix of a building name, and level 3 the
     * building, whose subtree findPath turns into rooms. For example, "North" at level 2 and "B1"
     * at level 3 give buildingStr "NorthB1". The result replaces mBuildingList.
     */
    fun levelOrder(root: ConferenceRoomBean) {
        val queue: Deque<ConferenceRoomBean> = ArrayDeque()
        queue.offer(root)
        var level = 0
        val buildingList = arrayListOf<CastBuildingBean>()
        while (queue.isNotEmpty()) {
            // The queue size is captured first so that nodes enqueued during this pass are handled
            // in the next level.
            val n = queue.size
            level++
            for (i in 0 until n) {
                val node = queue.poll()
                if (node != null) {
                    when (level) {
                        1 -> {
                            node.next?.forEach {
                                queue.offer(it)
                            }
                        }
                        2 -> {
                            if (!node.next.isNullOrEmpty()) {
                                node.next!!.forEach {
                                    // The level-2 name is prefixed here because the level-3 node
                                    // no longer has access to its parent.
                                    it.buildingStr = node.name + it.name
                                    queue.offer(it)
                                }
                            } else {
                                // A level-2 node without children becomes a building with no
                                // rooms, so the cleanup below removes it.
                                buildingList.add(CastBuildingBean().apply {
                                    node.name?.let {
                                        buildingStr = it
                                    }
                                })
                            }
                        }
                        3 -> {
                            if (node.next.isNullOrEmpty()) {
                                buildingList.add(CastBuildingBean().apply {
                                    buildingStr = node.buildingStr
                                })
                            } else {
                                val castBuildingBean = CastBuildingBean()
                                val buildingStr = node.buildingStr
                                castBuildingBean.buildingStr = buildingStr
                                // Each child of the building starts a fresh path that holds only
                                // its own name, so rooms under different floors never share path
                                // segments.
                                node.next!!.forEach { leve2Room ->
                                    val list = arrayListOf<CastRoomBean>()
                                    val path = arrayListOf<String>()
                                    leve2Room.name?.let {
                                        path.add(it)
                                    }
                                    findPath(buildingStr, list, leve2Room, path)
                                    castBuildingBean.children.addAll(list)
                                    SdkUtils.logInfo(TAG, "room result = $buildingList")
                                }
                                buildingList.add(castBuildingBean)
                            }
                        }
                    }
                }
            }
        }

        // 去除children为空的
        val tempList = arrayListOf<CastBuildingBean>()
        // Empty buildings are collected first and removed afterwards, because removing from a list
        // while forEach iterates over it would throw a ConcurrentModificationException.
        buildingList.forEach {
            if (it.children.isNullOrEmpty()) {
                tempList.add(it)
            }
        }
        buildingList.removeAll(tempList)
        // children 排序
        buildingList.forEach {
            // Rooms and buildings are sorted by plain string comparison, so "10F" sorts before
            // "2F".
            it.children.sortWith { pre, next -> pre.roomStr.compareTo(next.roomStr) }
        }

        // 建筑排序
        buildingList.sortWith { pre, next -> pre.buildingStr.compareTo(next.buildingStr) }

        mBuildingList = buildingList
        SdkUtils.logInfo(TAG, "building = " + TopGoApplication.getGson().toJson(buildingList))

    }


    /**
     * Depth-first search that adds one CastRoomBean to list for every leaf under room. inputPath
     * holds the names from the building's child down to room. For example, path ["3F","301"] with
     * buildingStr "NorthB1" gives roomStr "3F-301", fullNameStr "NorthB13F-301" and
     * fullNameStrForShow "NorthB1-3F-301".
     */
    private fun findPath(
        buildingStr: String?,
        list: MutableList<CastRoomBean>,
        room: ConferenceRoomBean,
        inputPath: List<String>
    ) {
        if (room.next.isNullOrEmpty()) {
            // 叶子节点 返回
            list.add(CastRoomBean().apply {
                this.id = room.id
                this.roomStr = inputPath.joinToString("-")
                this.fullNameStr = buildingStr + roomStr
                this.fullNameStrForShow = buildingStr + "-" + roomStr

                // A missing count is treated as 0, so the first device in a room gets the
                // default-name suffix 1.
                this.deviceQuantity = room.deviceQuantity ?: 0
            })
        } else {
            // 非叶子节点
            room.next?.forEach { node ->
                val path = arrayListOf<String>().apply {
                    // Each child receives its own copy of the path, so sibling branches do not add
                    // segments to each other's paths.
                    addAll(inputPath)
                    node.name?.let {
                        this.add(it)
                    }
                }
                findPath(buildingStr, list, node, path)
            }
        }
    }


    private fun initTitle() {
        val layoutParams = mBinding.layoutTitlebar.container.layoutParams as ConstraintLayout.LayoutParams
        // Moves the title bar down by the status bar height so it is not drawn underneath the
        // status bar.
        layoutParams.topMargin = StatusBarHelper.getStatusBarHeight(TopGoApplication.instance)
        mBinding.layoutTitlebar.title.text = getString(R.string.cast_device_activate)

        mBinding.layoutTitlebar.ivBack.setOnClickListener {
            onBackPressed()
        }
    }


    private fun initView() {
        // Prefills the corp code from the value stored under "activate_code".
        mBinding.tvCorpCode.setText(AppConfig.getString("activate_code"))
        mBinding.btnConfirm.setOnClickListener {
            performActivate()
        }
        // mDeviceName must already be read from the intent, which is why onCreate calls this
        // method after reading the extras.
        mBinding.tvDeviceModel.setText(mDeviceName)
    }

    /**
     * 申请激活
     */
    private fun performActivate() {
        // The device name is whatever the user left in the editable field, not necessarily
        // mCurrentFullName.
        val targetRoomName = mBinding.tvDeviceNameInfo.text.toString()
        if (TextUtils.isEmpty(targetRoomName)) {
            ToastUtils.show(R.string.cast_activate_tips_name_none)
            return
        }
        mSelectedCastRoom?.let {
            // Each return@let leaves only the let block, so a missing id, serial or MAC falls
            // through to the no-room toast below.
            val roomId = it.id ?: return@let
            val deviceSn = mDeviceSn ?: return@let
            val deviceMac = mDeviceMac ?: return@let
            showLoadingDialog()
            mCastViewModel.bindToRoom(
                roomId,
                deviceSn,
                deviceMac,
                targetRoomName
            ) {
                // Hides the loading dialog when the bind call reports back; the bind result itself
                // arrives through the castBindResultBean observer.
                hideLoadingDialog()
            }
            // Returns here so the no-room toast is not shown after a request has been sent.
            return
        }
        ToastUtils.show(R.string.cast_activate_tips_none)
    }


    /**
     * 处理返回的绑定结果
     */
    private fun performCastBindResult(bean: CommonStringResultBean) {
        // Only the result "success" is handled; any other result leaves the screen open without
        // feedback from this method.
        if ("success" == bean.result) {
            ToastUtils.show(getString(R.string.cast_activate_success_title))
            finish()
        }

    }

    /**
     * 处理返回的会议室列表 一般被刷新或者第一次初始化的时候调用
     */
    private fun performCastRoomList(bean: ConferenceRoomBean?) {
        SdkUtils.logInfo(TAG, "performCastRoomList $bean")
        // A null tree leaves mBuildingList as it was.
        bean?.let { levelOrder(it) }
        // 同时点击按钮的时候 如果 会议室列表为空时 则需要先刷新 再打开会议室列表弹窗
        if (needShowChooseDialog) {
            // The flag is cleared before the dialog is shown, so a later refresh does not open the
            // chooser again. If the list is still null, the pending request is dropped.
            needShowChooseDialog = false
            mBuildingList?.let {
                showChooseRoomDialog(it)
            }
        }
    }

    /**
     * 点击会议室
     */
    @SuppressLint("SetTextI18n")
    private fun performChooseRoom(castRoomItem: CastRoomBean?) {
        // A room with an empty display name is still stored as the selection, but the fields and
        // the default name are not updated.
        castRoomItem?.let {
            mSelectedCastRoom = it
            if (!TextUtils.isEmpty(it.fullNameStrForShow)) {
                mBinding.tvLocationInfo.setTextColor(resources.getColor(R.color.text_color_020814))
                mBinding.tvDeviceNameInfo.setTextColor(resources.getColor(R.color.text_color_020814))
                mBinding.tvLocationInfo.text = it.fullNameStrForShow

                // The suffix is the room's current device count plus one; a room with 2 devices
                // gives "...-3".
                mCurrentFullName =
                    it.fullNameStrForShow + "-" + (it.deviceQuantity + 1)
                mBinding.tvDeviceNameInfo.setText(mCurrentFullName) // 自定义设备名称 显示的是：默认为建筑名 + 楼层名+房间号/工位号+序号
                // The name field is made editable only after a room has been picked.
                mBinding.tvDeviceNameInfo.isFocusable = true
                mBinding.tvDeviceNameInfo.isFocusableInTouchMode = true
            }
        }
    }


    override fun initViewModel(): BaseViewModel {
        // Both observers are tied to this activity's lifecycle, so results delivered while it is
        // stopped are handled when it becomes active again.
        mCastViewModel.castRoomBean.observe(this) {
            performCastRoomList(it)
        }
        mCastViewModel.castBindResultBean.observe(this) { bean ->
            performCastBindResult(bean)
        }
        return mCastViewModel
    }

    private fun refreshBuilding() {
        // The result is handled by the castRoomBean observer, not by this callback.
        mCastViewModel.getCastRoomsList { }
    }

    private fun showChooseRoomDialog(buildingList: ArrayList<CastBuildingBean>) {
        // The current selection is passed in so the dialog can show it; the selection callback
        // goes through performChooseRoom.
        mCastChooseRoomDialog = CastChooseRoomDialog(buildingList, mSelectedCastRoom)
            .apply {
                this.onRoomSelected = {
                    performChooseRoom(it)
                }
            }
        mCastChooseRoomDialog!!.show(supportFragmentManager, "cast_choose_room")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_cast_activate, null, false)
        // 逐个查找布局中必需的子View，缺失时抛出异常
        var id = R.id.btn_confirm
        mBinding = run {
            val btnConfirm = ViewBindings.findChildViewById<Button>(view, id) ?: return@run null
            id = R.id.layout_titlebar
            val layoutTitlebar = ViewBindings.findChildViewById<View>(view, id) ?: return@run null
            val titlebarBinding = LayoutTitlebarBinding.bind(layoutTitlebar)
            id = androidx.media.R.id.line1
            val line1 = ViewBindings.findChildViewById<View>(view, id) ?: return@run null
            id = R.id.line2
            val line2 = ViewBindings.findChildViewById<View>(view, id) ?: return@run null
            id = androidx.media.R.id.line3
            val line3 = ViewBindings.findChildViewById<View>(view, id) ?: return@run null
            id = R.id.line4
            val line4 = ViewBindings.findChildViewById<View>(view, id) ?: return@run null
            id = R.id.tv_corp
            // Some views are looked up only to make sure they exist; they are not passed to the
            // binding.
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_corp_code
            val tvCorpCode = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_device_model
            val tvDeviceModel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_device_model_label
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_device_name_info
            val tvDeviceNameInfo = ViewBindings.findChildViewById<EditText>(view, id) ?: return@run null
            id = R.id.tv_device_name_label
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_location_info
            val tvLocationInfo = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            id = R.id.tv_location_label
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run null
            ActivityCastActivateBinding(
                view as ConstraintLayout,
                btnConfirm,
                titlebarBinding,
                line1,
                line2,
                line3,
                line4,
                tvCorpCode,
                tvDeviceModel,
                tvDeviceNameInfo,
                tvLocationInfo
            )
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        StatusBarHelper.makeStatusBarTransparent(this)
        StatusBarHelper.setStatusBarAlpha(this, 112)
        StatusBarHelper.setDarkStatusBar(this)
        // Intent extras are read after setContentView and before initView, which depends on
        // mDeviceName.
        setContentView(mBinding.rootView)
        mDeviceSn = intent.getStringExtra("device_sn")
        mDeviceName = intent.getStringExtra("device_name")
        mDeviceMac = intent.getStringExtra("device_mac")
        initTitle()
        initView()
        // If the list is already loaded, the chooser opens at once; otherwise the tap sets
        // needShowChooseDialog and performCastRoomList opens the chooser when the refreshed tree
        // arrives.
        mBinding.tvLocationInfo.setOnClickListener {
            // 如果会议室列表为空时 则需要先刷新
            mBuildingList?.let {
                this.showChooseRoomDialog(it)
            } ?: kotlin.run {
                needShowChooseDialog = true
                refreshBuilding()
            }
        }
        // 单纯刷新房间列表并不弹窗选择
        mCastViewModel.getCastRoomsList { }
    }

    companion object {
        /** The room list refresh's error callback: nothing to do (CallbackDispatcher 3). */
        @JvmStatic
        fun ignoreRefreshError(error: Throwable?): Any = Unit

        /** The room list load's error callback: nothing to do (CallbackDispatcher 4). */
        @JvmStatic
        fun ignoreError(error: Throwable?): Any = Unit

        /** The building order as a comparator function (BoundComparator 0). */
        @JvmStatic
        fun invokeBuildingComparator(comparator: LogSink, first: Any?, second: Any?): Int =
            (comparator(first, second) as Number).toInt()

        /** The room order as a comparator function (BoundComparator 1). */
        @JvmStatic
        fun invokeRoomComparator(comparator: LogSink, first: Any?, second: Any?): Int =
            (comparator(first, second) as Number).toInt()

        /** A room picked in the room dialog (DispatchConsumer 3). */
        @JvmStatic
        fun onRoomChosen(activity: CastActivateActivity, room: CastRoomBean?) {
            activity.performChooseRoom(room)
        }
    }
}
