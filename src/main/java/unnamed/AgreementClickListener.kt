/*
 * Click on one agreement row of a PrivacyCheckboxGroupLayout: flips that agreement's check mark
 * and tells the layout's listener which row it was and whether it is now agreed (a Pair of the
 * row index and the new state, as the sign-in screens read it).
 */
package unnamed

import android.view.View
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout

class AgreementClickListener(private val layout: PrivacyCheckboxGroupLayout, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val item = layout.getAgreementItem(index) ?: return
        item.isAgreed = !item.isAgreed
        layout.refreshCheckboxes()
        layout.clickListener?.onResult(Pair(index, item.isAgreed))
    }
}
