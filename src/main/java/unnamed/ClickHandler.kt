/*
 * Acts as one click listener that dispatches on type, with target, source and extra cast to
 * different classes in each branch. Type 0 forwards to handleShowAllClick. Type 1 passes a dialog
 * checkbox state to a callback. Any other value applies the VPN export chosen in an adapter to a
 * settings fragment. A wrong type/argument pairing fails with ClassCastException at click time.
 */
package unnamed

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import com.bytedance.topgo.activity.adapter.HomeAppGroupAdapter
import com.bytedance.topgo.activity.adapter.HomeFeatAdapter
import com.bytedance.topgo.activity.adapter.VpnExportAdapter
import com.bytedance.topgo.activity.adapter.VpnNodeAdapter
import com.bytedance.topgo.bean.AppGroupBean
import com.bytedance.topgo.bean.VpnExportInfoBean
import com.bytedance.topgo.fragment.VpnSettingFragment
import kotlin.jvm.internal.Ref

class ClickHandler(val type: Int, val target: Any, val source: Any, val extra: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                HomeAppGroupAdapter.HomeAppGroupViewHolder.handleShowAllClick(
                    target as AppGroupBean,
                    source as HomeAppGroupAdapter.HomeAppGroupViewHolder,
                    extra as HomeFeatAdapter,
                    view
                )
            }
            1 -> {
                // The callback receives the checked state first, and the dialog is dismissed
                // afterwards in every case.
                val isCheck = ((source as DecodeResult).checkBox as CheckBox).isChecked
                (target as ValueCallback<Any?>).onResult(isCheck)
                (extra as Dialog).dismiss()
            }
            else -> {
                val exportIp: VpnExportInfoBean? = (source as VpnExportAdapter).currentExport
                val fragment = target as VpnSettingFragment
                // The selection is stored on the fragment first, and the full-node adapter reads
                // it back from there, so both adapters get the same export.
                fragment.selectedExport = exportIp
                val splitNodeAdapter: VpnNodeAdapter? = fragment.splitNodeAdapter
                if (splitNodeAdapter != null) {
                    splitNodeAdapter.updateVpnExport(exportIp, false, true)
                }
                val fullNodeAdapter: VpnNodeAdapter? = fragment.fullNodeAdapter
                if (fullNodeAdapter != null) {
                    fullNodeAdapter.updateVpnExport(fragment.selectedExport, false, true)
                }
                // The dialog is read from the Ref when the click happens, so a dialog assigned
                // after this handler was built is still found; a null element skips dismissal.
                val contentDialog = (extra as Ref.ObjectRef<*>).element as DialogView?
                if (contentDialog != null) {
                    contentDialog.dismiss()
                }
            }
        }
    }
}
