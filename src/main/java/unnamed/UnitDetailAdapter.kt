/*
 * The organisational units in the unit-choice drop-down: each row shows the unit's name; the
 * closed row shows an open or closed mark.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.topgo.bean.UnitDetailBean
import com.volcengine.corplink.R

/**
 * getItemId returns the position, so ids shift whenever units is replaced with a different list.
 */
class UnitDetailAdapter : DropdownAdapter() {
    var units: List<UnitDetailBean> = emptyList()

    override fun getCount(): Int = units.size
    override fun getItem(position: Int): UnitDetailBean = units[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // convertView is reused when given, so each call sets the name and the activated state
        // again for the new position.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_login_unit, parent, false)
        val name = view.findViewById<TextView>(R.id.tv_unit_name)
        name.text = getItem(position).name
        // The name's activated state follows expanded from DropdownAdapter, which is what gives
        // the closed row its open or closed look.
        name.isActivated = expanded
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Drop-down rows use their own layout and set only the name; their activated state is
        // never changed here.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_login_unit_drop_down, parent, false)
        view.findViewById<TextView>(R.id.tv_unit_name).text = getItem(position).name
        return view
    }
}
