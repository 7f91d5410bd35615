/*
 * Backs a guest Wi-Fi spinner whose first entry is a hint rather than a real choice. The closed
 * view always shows the entry at the given index, in the hint colour when that index is 0, with a
 * triangle arrow that follows listOpen. In the dropdown the hint is collapsed to an invisible view
 * and disabled, and the row at selectedIndex is coloured blue and shows an indicator.
 */
package com.bytedance.topgo.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.volcengine.corplink.R

class GuestDialogSpinnerAdapter(
    private val ctx: Context,
    var source: Array<CharSequence>,
) : BaseAdapter() {
    var listOpen = false
    /**
     * -1 means nothing is selected, so no dropdown row is highlighted until a caller sets an
     * index.
     */
    var selectedIndex = -1

    override fun getCount(): Int {
        return source.size
    }

    override fun getItem(i: Int): CharSequence {
        return source[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * The hint view is created without a tag, so if it is later passed back as convertView for a
     * real row, the tag check below makes the adapter inflate a new row instead of casting.
     */
    override fun getDropDownView(i: Int, view: View?, group: ViewGroup?): View? {
        var convertView = view
        // The first entry is a hint and is hidden from the dropdown list
        if (i == 0) {
            return TextView(ctx).also {
                it.height = 0
                it.visibility = View.GONE
            }
        }
        val holder: ViewHolder
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(ctx)
                .inflate(R.layout.dialog_guest_wifi_dropdown_item, null)
            holder = ViewHolder(convertView)
            convertView?.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
        }
        holder.text?.text = getItem(i)
        // Matching is by index. For example, with selectedIndex 2 only the third entry is blue and
        // shows its indicator.
        if (i == selectedIndex) {
            holder.text?.setTextColor(ctx.resources.getColor(R.color.blue_base))
        } else {
            holder.defaultTextColors?.let { holder.text?.setTextColor(it) }
        }
        holder.indicator?.visibility = if (i == selectedIndex) View.VISIBLE else View.GONE
        return convertView
    }

    override fun getView(i: Int, view: View?, group: ViewGroup?): View? {
        var convertView = view
        val holder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.dialog_guest_wifi_item, null)
            holder = ViewHolder(convertView)
            convertView?.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
        }
        holder.text?.text = getItem(i)

        // Index 0 is the hint text, so it takes the hint colour.
        if (i == 0) {
            holder.text?.setTextColor(ctx.resources.getColor(R.color.text_activate_hint))
        }
        holder.arr?.setImageResource(if (this.listOpen) R.drawable.ic_arr_up_tri else R.drawable.ic_arr_down_tri)
        return convertView
    }

    /**
     * Returning false for position 0 keeps the hint from being chosen from the list.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }

    /**
     * Used for both the closed and dropdown layouts, so each lookup may be null when a layout
     * lacks that view.
     */
    class ViewHolder(view: View?) {
        var text: TextView? = view?.findViewById(R.id.guest_wifi_item_text)
        var indicator: ImageView? = view?.findViewById(R.id.guest_wifi_item_image)
        var arr: ImageView? = view?.findViewById(R.id.guest_wifi_item_arr)
        val defaultTextColors = text?.textColors
    }
}
