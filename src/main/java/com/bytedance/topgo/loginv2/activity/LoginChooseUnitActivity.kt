/*
 * Shows the login step where the user picks an organisational unit, either from a drop-down
 * spinner or by typing a unit code, depending on the unit group's select type. onCreate builds the
 * view binding by hand and reads the unit group from the intent. It then restores the previously
 * chosen unit from stored JSON, or falls back to the group's default, and renders through
 * updateUnitUi. Finally it shows a loading dialog and asks the view model for the unit list.
 * selectedUnit must be set before updateUnitUi runs, because that method uses it to pick the
 * spinner's starting row.
 */
package com.bytedance.topgo.loginv2.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.UnitDetailBean
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.CustomSpinner
import com.volcengine.corplink.R
import unnamed.ActivityLoginChooseUnitBinding
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.CrashRecordHolder
import unnamed.DensityUtils
import unnamed.ObserverFunctionAdapter as LiveDataObserverWrapper
import unnamed.LoginChooseUnitClickListener
import unnamed.SpinnerItemSelectedListener
import unnamed.StatusBarHelper
import unnamed.LayoutTitlebarBinding
import unnamed.UnitDetailAdapter
import unnamed.UnitListObserver
import unnamed.UnitSubmitResultObserver
import unnamed.SdkUtils

class LoginChooseUnitActivity : BaseActivity() {

    companion object {
        /**
         * Position taken from the unit list when nothing is selected yet and the list is
         * non-empty, so the first unit becomes the selection.
         */
        const val DEFAULT_INDEX = 0
    }

    val TAG = "LoginChooseUnitActivity";

    /**
     * Assigned in onCreate; updateUnitUi dereferences it, so it must not run before that
     * assignment or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var binding: ActivityLoginChooseUnitBinding

    /**
     * Comes from the intent extra "unit_info" and stays null when that extra is absent.
     */
    var unitGroup: UnitGroupBean? = null

    /**
     * Matched against list entries by unitUnionId only, so a restored copy from JSON selects the
     * equal entry even though it is a different object.
     */
    @JvmField var selectedUnit: UnitDetailBean? = null

    val viewModel: LoginV2ViewModel by viewModels()

    /**
     * Returns the same view model after subscribing two observers to its LiveData, both tied to
     * this activity's lifecycle.
     */
    override fun initViewModel(): BaseViewModel = viewModel.apply {
        unitSubmitResult.observe(this@LoginChooseUnitActivity, LiveDataObserverWrapper(13, UnitSubmitResultObserver(this@LoginChooseUnitActivity)))
        unitList.observe(this@LoginChooseUnitActivity, LiveDataObserverWrapper(13, UnitListObserver(this@LoginChooseUnitActivity, 0)))
    }

    /**
     * Null data is a no-op, the "none" type closes the screen, "select" shows the spinner and
     * "code" shows the text field; any other type leaves the views unchanged.
     */
    fun updateUnitUi(data: UnitGroupBean?) {
        if (data == null) {
            return
        }
        if (data.unitSelectType == UnitGroupBean.UNIT_SELECT_TYPE_NONE) {
            finish() // 没有unit类型，直接跳过这个页面
            return
        }

        if (data.unitSelectType == UnitGroupBean.UNIT_SELECT_TYPE_SELECT) {
            (binding.tvTitle as TextView).text = this.getString(R.string.login_v2_select_unit)
            (binding.tvUnitLabel as TextView).text = this.getString(R.string.login_v2_select_unit_desc)
            (binding.spinnerUnit as CustomSpinner).visibility = View.VISIBLE
            (binding.etUnit as EditText).visibility = View.GONE

            val unitDetailList = data.unitDetailList // 单位列表
            // A null list returns after the title, label and visibility have already switched,
            // leaving the spinner without an adapter.
            if (unitDetailList == null) {
                return
            }

            // 没数据，初始化默认选项
            if (selectedUnit == null && unitDetailList.isNotEmpty()) {
                selectedUnit = unitDetailList[DEFAULT_INDEX]
            }

            // For units with ids A, B and C and a selected id of B, the loop yields 1. With no
            // match, or a null selected id, it stays 0. If ids repeat, the last match wins.
            var defaultSelectIndex = 0
            unitDetailList.forEachIndexed { index, unitDetailBean ->
                if (unitDetailBean.unitUnionId != null && unitDetailBean.unitUnionId  == selectedUnit?.unitUnionId) {
                    defaultSelectIndex = index
                }
            }

            // A new adapter is built on every call, and the listener receives the same list, so a
            // selected position indexes the units shown.
            val adapter = UnitDetailAdapter()
            adapter.units = unitDetailList
            (binding.spinnerUnit as CustomSpinner).setPopupBackgroundResource(R.drawable.bg_white_radius4)
            (binding.spinnerUnit as CustomSpinner).adapter = adapter
            (binding.spinnerUnit as CustomSpinner).setSelection(defaultSelectIndex)
            (binding.spinnerUnit as CustomSpinner).dropDownVerticalOffset = DensityUtils.dp2px(
                TopGoApplication.appContext,
                44F
            )
            (binding.spinnerUnit as CustomSpinner).setSpinnerEventsListener(CrashRecordHolder(adapter))
            (binding.spinnerUnit as CustomSpinner).onItemSelectedListener =
                SpinnerItemSelectedListener(this@LoginChooseUnitActivity, unitDetailList, 0)

        } else if (data.unitSelectType == UnitGroupBean.UNIT_SELECT_TYPE_CODE) {
            (binding.tvTitle as TextView).text = this.getString(R.string.login_v2_input_unit_code)
            (binding.tvUnitLabel as TextView).text = this.getString(R.string.login_v2_input_unit_code_desc)
            (binding.spinnerUnit as CustomSpinner).visibility = View.GONE
            (binding.etUnit as EditText).visibility = View.VISIBLE

            (binding.etUnit as EditText).hint = this.getString(R.string.login_account_input_hint, this.getString(R.string.login_v2_unit_code))
        }
    }

    /**
     * The order matters: bind views, read the intent, restore the selection, render, then request
     * fresh data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.makeStatusBarTransparent(this@LoginChooseUnitActivity)
        StatusBarHelper.setStatusBarAlpha(this@LoginChooseUnitActivity, 0x70)
        StatusBarHelper.setDarkStatusBar(this@LoginChooseUnitActivity)

        // Inflated without a parent; the root is cast to ConstraintLayout below, so a different
        // root type in the layout would throw ClassCastException.
        val rootView = LayoutInflater.from(this)
            .inflate(R.layout.activity_login_choose_unit, null, false)

        // 查找必需的子视图，缺失时按资源名抛出异常
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        // Each required child is looked up by id, and a missing one throws NullPointerException
        // naming its resource through missingView.
        val btnConfirm = ViewBindings.findChildViewById<Button>(rootView, R.id.btn_confirm)
            ?: missingView(R.id.btn_confirm)
        val etUnit = ViewBindings.findChildViewById<EditText>(rootView, R.id.et_unit)
            ?: missingView(R.id.et_unit)
        val spinnerUnit = ViewBindings.findChildViewById<CustomSpinner>(rootView, R.id.spinner_unit)
            ?: missingView(R.id.spinner_unit)
        val toolbarView = ViewBindings.findChildViewById<View>(rootView, R.id.toolbar)
            ?: missingView(R.id.toolbar)
        // The toolbar is an included layout, so it gets its own binding from its root view.
        val toolbar = LayoutTitlebarBinding.bind(toolbarView)
        val tvTitle = ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_title)
            ?: missingView(R.id.tv_title)
        val tvUnitLabel = ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_unit_label)
            ?: missingView(R.id.tv_unit_label)

        val rootLayout = rootView as ConstraintLayout
        binding = ActivityLoginChooseUnitBinding(rootLayout, btnConfirm, etUnit, spinnerUnit, toolbar, tvTitle, tvUnitLabel, 1)
        setContentView(rootLayout)

        ((binding.toolbar as LayoutTitlebarBinding).ivBack as AppCompatImageView).setOnClickListener(LoginChooseUnitClickListener(
            this@LoginChooseUnitActivity,
            0
        ))

        // takeIf yields null without the extra, skipping the block so unitGroup stays null.
        intent.takeIf {
            it.hasExtra("unit_info")
        }?.apply {
            unitGroup = this.getSerializableExtra("unit_info") as UnitGroupBean?
        }

        // The non-null assertion throws if the config returns null; an empty string takes the
        // default branch instead.
        val unitJson = AppConfig.getInstance().getString("selected_unit")!!
        if (unitJson.isNotEmpty()) {
            // 处理当前选中单位，默认显示之前选过的单位
            try {
                // On a parse failure the error is only logged and selectedUnit stays null, so
                // updateUnitUi later falls back to the first list entry.
                selectedUnit = TopGoApplication.getGson().fromJson(unitJson, UnitDetailBean::class.java)
            } catch (err: Exception) {
                SdkUtils.logError(TAG, "format selectedUnit from json failed", err)
            }
        } else {
            // Remains null when unitGroup is null.
            selectedUnit = unitGroup?.defaultUnitDetail // 使用默认单位
        }

        // Renders from the intent's group before the requested list arrives.
        updateUnitUi(unitGroup)

        (binding.btnConfirm as Button).setOnClickListener(LoginChooseUnitClickListener(
            this@LoginChooseUnitActivity,
            1
        ))

        // The dialog is shown before the asynchronous request, whose result goes to the passed
        // UnitListObserver.
        showLoadingDialog()
        viewModel.getUnitList(UnitListObserver(this, 1))
    }
}
