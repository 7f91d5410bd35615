/*
 * Backs a spinner of feedback problem types. One ViewHolder class serves two layouts: the closed
 * spinner, which shows the chosen name with an up or down arrow that follows listOpen, and the
 * dropdown rows, which mark the row at selectedIndex with a blue colour and an icon. Every view
 * stores its holder in the view's tag when it is inflated, and that tag is read back when the view
 * is reused.
 */
package com.bytedance.topgo.activity.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.topgo.bean.FeedbackProblemBean
import com.volcengine.corplink.R
import unnamed.LayoutInflaterUtil

class FeedbackProblemSpinnerAdapter(private val source: List<FeedbackProblemBean>) : BaseAdapter() {
    // Initially the first bean marked as selected, or 0 when none is
    var selectedIndex: Int = source.indexOfFirst { it.isSelected }.takeIf { it >= 0 } ?: 0
    /**
     * Read by getView to choose the background and the arrow direction, so callers must set it
     * before the spinner redraws.
     */
    var listOpen: Boolean = false
    override fun getCount(): Int = source.size

    override fun getItem(position: Int): FeedbackProblemBean = source[position]

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only if it carries a tag. Otherwise the dropdown layout is
        // inflated and given a fresh ViewHolder. The row is then bound with selected set to
        // whether position equals selectedIndex.
        val dropDownView = convertView?.takeIf { it.tag != null } ?: LayoutInflaterUtil.inflate(
            parent,
            R.layout.layout_feedback_problem_spinner_item,
            parent,
            false
        ).apply { tag = ViewHolder(this) }
        (dropDownView.tag as ViewHolder).bindDropDownView(getItem(position), position == selectedIndex)

        return dropDownView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Any convertView is reused here, on the assumption that its tag holds a ViewHolder
        // created by this method.
        val v = convertView ?: LayoutInflaterUtil.inflate(
            parent, R.layout.layout_feedback_problem_spinner, parent, false
        ).apply { tag = ViewHolder(this) }
        val holder = v.tag as ViewHolder
        v.setBackgroundResource(if (this.listOpen) R.drawable.bg_login_v2_input_selected else R.drawable.bg_login_v2_input_normal)
        holder.bindSelectedView(getItem(position), this.listOpen)
        return v
    }

    /**
     * arrow and selectedIcon are nullable because each exists in only one of the two layouts. text
     * must be present in both, since it is held as a non-null TextView.
     */
    class ViewHolder(convertView: View) {
        private val text: TextView = convertView.findViewById(R.id.tv_feedback_problem_type)
        private val arrow: ImageView? = convertView.findViewById(R.id.iv_arr)
        private val selectedIcon: ImageView? = convertView.findViewById(R.id.guest_wifi_item_image)
        fun bindDropDownView(problem: FeedbackProblemBean, selected: Boolean) {
            text.text = problem.name
            // Both colour branches are set, so a recycled row never keeps a stale highlight.
            text.setTextColor(text.resources.getColor(if (selected) R.color.blue_base else R.color.text_content_black))
            selectedIcon?.visibility = if (selected) View.VISIBLE else View.GONE
        }

        fun bindSelectedView(problem: FeedbackProblemBean, listOpen: Boolean) {
            text.text = problem.name
            arrow?.setImageResource(if (listOpen) R.drawable.ic_arr_up else R.drawable.ic_arr_down)
        }
    }
}
