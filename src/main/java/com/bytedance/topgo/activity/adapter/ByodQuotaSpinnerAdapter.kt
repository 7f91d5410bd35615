/*
 * Backs a spinner whose entries are integer quotas taken from source. getView draws the closed
 * spinner, and its background depends on listOpen. getDropDownView draws each list row: the value
 * equal to selectedQuota is shown in blue with an arrow, and the value equal to currentQuota is
 * marked with a label. Callers change selectedQuota and listOpen directly, and the change only
 * appears when a view is bound again.
 */
package com.bytedance.topgo.activity.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.topgo.TopGoApplication
import com.volcengine.corplink.R
import unnamed.LayoutInflaterUtil

class ByodQuotaSpinnerAdapter(
    var currentQuota: Int,
    var source: List<Int>
) : BaseAdapter() {
    /**
     * Starts equal to currentQuota. Rows are matched by value, not by position, so if source holds
     * the same number twice, both rows are highlighted.
     */
    var selectedQuota: Int = currentQuota
    var listOpen: Boolean = false
    override fun getCount(): Int {
        return source.size
    }

    override fun getItem(position: Int): Int {
        return source[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertViewTmp = convertView
        val holder: BYODQuotaSpinnerItemViewHolder
        // A recycled view without a tag is inflated again, because its holder is read back from
        // the tag on reuse.
        if (convertViewTmp == null || convertViewTmp.tag == null) {
            convertViewTmp = LayoutInflaterUtil.inflate(
                parent,
                R.layout.layout_byod_quota_spinner_item,
                parent,
                false
            )
            holder = BYODQuotaSpinnerItemViewHolder(convertViewTmp)
            convertViewTmp.tag = holder
        } else {
            holder = convertViewTmp.tag as BYODQuotaSpinnerItemViewHolder
        }
        holder.updateItem(position)
        return convertViewTmp
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertViewTmp = convertView
        val holder: BYODQuotaSpinnerViewHolder
        if (convertViewTmp == null) {
            convertViewTmp = LayoutInflaterUtil.inflate(
                parent, R.layout.layout_byod_quota_spinner, parent, false
            )
            holder = BYODQuotaSpinnerViewHolder(convertViewTmp)
            convertViewTmp.tag = holder
        } else {
            holder = convertViewTmp.tag as BYODQuotaSpinnerViewHolder
        }
        // With listOpen true the selected-input background is used, otherwise the normal one.
        if (listOpen) {
            convertViewTmp.setBackgroundResource(R.drawable.bg_login_v2_input_selected)
        } else {
            convertViewTmp.setBackgroundResource(R.drawable.bg_login_v2_input_normal)
        }
        holder.updateItem(position)
        return convertViewTmp
    }

    inner class BYODQuotaSpinnerViewHolder(view: View?) {
        private var tvUnitName: TextView? = null
        fun updateItem(position: Int) {
            val num = getItem(position)
            tvUnitName?.text = num.toString()
        }

        init {
            tvUnitName = view?.findViewById<TextView>(R.id.tv_quota_name)
        }
    }

    inner class BYODQuotaSpinnerItemViewHolder(view: View?) {
        private var tvUnitName: TextView? = view?.findViewById(R.id.tv_quota_name)
        private var tvCurrent: TextView? = view?.findViewById(R.id.tv_current)
        private var ivArr: ImageView? = view?.findViewById(R.id.iv_arr)
        fun updateItem(position: Int) {
            val num = getItem(position)
            tvUnitName?.text = num.toString()
            // For example, with selectedQuota 20 and source [10, 20, 30], only the row for 20
            // turns blue and shows the arrow. Every other row gets the content colour and hides
            // the arrow, which undoes any highlight left on a recycled view.
            if (selectedQuota == num) {
                tvUnitName?.setTextColor(Color.parseColor("#165DFF"))
                ivArr?.visibility = View.VISIBLE
            } else {
                tvUnitName?.setTextColor(TopGoApplication.instance.resources.getColor(R.color.text_content_black))
                ivArr?.visibility = View.GONE
            }
            // Independent of selection, so one row can show both the highlight and the current
            // marker.
            if (currentQuota == num) {
                tvCurrent?.visibility = View.VISIBLE
            } else {
                tvCurrent?.visibility = View.GONE
            }
        }
    }
}
