/*
 * The organisational units of the unit-choice screen: kind 0 draws the screen for them (from the
 * view model's unitList), kind 1 is the answer to the request the screen makes when it opens
 * (the loading dialog closes and the answer goes to unitList).
 */
package unnamed

import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.loginv2.activity.LoginChooseUnitActivity

class UnitListObserver(private val activity: LoginChooseUnitActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val group = value as UnitGroupBean? ?: run {
            activity.hideLoadingDialog()
            return
        }
        if (kind == 0) {
            activity.unitGroup = group
            activity.updateUnitUi(group)
        } else {
            activity.hideLoadingDialog()
            activity.viewModel.unitList.value = group
        }
    }
}
