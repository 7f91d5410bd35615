/*
 * List adapter of a CustomSpinner that draws its closed row differently while the list is open
 * (expanded, set by the spinner's open/close events through CrashRecordHolder).
 */
package unnamed

import android.widget.BaseAdapter

abstract class DropdownAdapter : BaseAdapter() {
    @JvmField
    var expanded = false
}
