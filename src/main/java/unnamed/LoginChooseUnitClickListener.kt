/*
 * Handles clicks on the login screen for choosing a unit. Id 0 goes back. Any other id checks the
 * user's input for the activity's unit-select type and then passes it to the view model's
 * submitUnit.
 */
package unnamed

import android.text.TextUtils
import android.view.View
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity
import com.volcengine.corplink.R

class LoginChooseUnitClickListener(val activity: LoginChooseUnitActivity, val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 0：返回；其余：提交所选单位或单位码
        when (id) {
            0 -> activity.onBackPressed()
            else -> {
                // In select mode a unit with a non-empty unitUnionId must be picked. Otherwise a
                // toast asks for one and nothing is submitted.
                if (UnitGroupBean.UNIT_SELECT_TYPE_SELECT == activity.unitGroup?.unitSelectType) {
                    val selectId = activity.selectedUnit?.unitUnionId
                    if (selectId.isNullOrEmpty()) {
                        ToastUtils.show(R.string.login_v2_select_unit_desc)
                        return
                    }
                    activity.selectedUnit?.unitUnionId?.let {
                        activity.viewModel.submitUnit(UnitGroupBean.UNIT_SELECT_TYPE_SELECT, it)
                    }
                } else if (UnitGroupBean.UNIT_SELECT_TYPE_CODE == activity.unitGroup?.unitSelectType) {
                    // In code mode an empty typed code shows a toast instead of submitting. If the
                    // type matches neither mode, the click does nothing.
                    val unitCode = activity.binding.etUnit.text.toString()
                    if (TextUtils.isEmpty(unitCode)) {
                        ToastUtils.show(R.string.login_v2_input_unit_code_desc)
                        return
                    }
                    activity.viewModel
                        .submitUnit(UnitGroupBean.UNIT_SELECT_TYPE_CODE, unitCode)
                }
            }
        }
    }

}
