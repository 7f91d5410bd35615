/*
 * The rows of the quota application records: the quota asked for, when, the reason and how the
 * approval stands.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.BYODApplyQuotaRecordBean
import com.volcengine.corplink.R

/**
 * Keeps its own copy of the records, replaced whole by updateData, and binds each record to four
 * text views, choosing the status text and color from the record's status string.
 */
class ByodQuotaRecordsAdapter : RecyclerView.Adapter<ByodQuotaRecordsAdapter.RecordViewHolder>() {
    private val records = ArrayList<BYODApplyQuotaRecordBean>()

    fun updateData(list: List<BYODApplyQuotaRecordBean>) {
        // Clears before adding, so each call replaces the list rather than appending to it; every
        // row is redrawn.
        records.clear()
        records.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder =
        RecordViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_byod_quota_record, parent, false))

    override fun getItemCount(): Int = records.size

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val record = records[position]
        val context = holder.itemView.context
        // The quota is formatted into a string resource; the approval time and the reason are
        // shown as stored.
        holder.quota.text = context.getString(R.string.byod_apply_record_quota, record.quota)
        holder.time.text = record.approvalTime
        holder.content.text = record.content
        // Only the exact strings APPROVED and REJECTED have their own text and color. Any other
        // value, including null or a different case such as approved, shows as pending in
        // trust_risk_low.
        val (text, color) = when (record.status) {
            "APPROVED" -> R.string.byod_apply_record_approved to R.color.trust_safe
            "REJECTED" -> R.string.byod_apply_record_rejected to R.color.trust_risk_high
            else -> R.string.byod_apply_record_pending to R.color.trust_risk_low
        }
        holder.status.setText(text)
        holder.status.setTextColor(ContextCompat.getColor(context, color))
    }

    class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val quota: TextView = view.findViewById(R.id.tv_record_quota)
        val status: TextView = view.findViewById(R.id.tv_record_status)
        val time: TextView = view.findViewById(R.id.tv_record_time)
        val content: TextView = view.findViewById(R.id.tv_record_content)
    }
}
