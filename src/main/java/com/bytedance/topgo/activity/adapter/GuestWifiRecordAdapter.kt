/*
 * The guest account page's list: first the application form for a visitor (country code, mobile,
 * validity, reason), then the user's guest records, each with "apply again" (the record back into
 * the form, through ActionRunnable kind 14) and "share" (GuestWifiPasswordActivity).
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.GuestWifiPasswordActivity
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.fragment.GuestWifiInfoFragment
import com.volcengine.corplink.R
import unnamed.ActionRunnable
import unnamed.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GuestWifiRecordAdapter(private val fragment: GuestWifiInfoFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val records = ArrayList<GuestWifiRecordBean>()
    var currentCountryCode = "+86"
        private set
    /** When the validity starts (ms); the form's duration runs from here. */
    var mSelectTime: Long = System.currentTimeMillis()
    /** The chosen reason's index in guest_wifi_reasons (0: none chosen yet). */
    var mSelectReason: Int = 0
    /** The chosen validity in hours. */
    var mSelectHours: Int = 8

    fun updateCurrentCountryCode(code: String) {
        currentCountryCode = code
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) FORM else RECORD

    override fun getItemCount(): Int = records.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == FORM) {
            GuestInfoViewHolder(GuestFormBinding(inflater.inflate(R.layout.item_guest_wifi_form, parent, false)))
        } else {
            GuestRecordViewHolder(inflater.inflate(R.layout.item_guest_wifi_record, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GuestInfoViewHolder) {
            bindForm(holder.itemBinding)
            return
        }
        val record = records[position - 1]
        val row = holder as GuestRecordViewHolder
        row.account.text = record.account
        row.mobile.text = record.mobile
        row.expire.text = record.expiration?.let {
            fragment.getString(R.string.guest_wifi_expire_at, SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(it * 1000L)))
        }
        row.resend.setOnClickListener { v -> v.post(ActionRunnable(14, fragment, record)) }
        row.share.setOnClickListener { GuestWifiPasswordActivity.start(fragment.requireContext(), record) }
    }

    private fun bindForm(form: GuestFormBinding) {
        form.countryCode.text = currentCountryCode
        form.countryCode.visibility = if (fragment.getViewModel().canSelectCountryCode()) View.VISIBLE else View.GONE
        val reasons = fragment.resources.getTextArray(R.array.guest_wifi_reasons)
        val reasonAdapter = GuestDialogSpinnerAdapter(fragment.requireContext(), reasons)
        reasonAdapter.selectedIndex = mSelectReason
        form.reason.adapter = reasonAdapter
        form.reason.setSelection(mSelectReason)
        form.hours.text = fragment.getString(R.string.guest_wifi_label_hour, mSelectHours.toString())
        form.hours.setOnClickListener {
            mSelectHours = HOURS[(HOURS.indexOf(mSelectHours) + 1) % HOURS.size]
            form.hours.text = fragment.getString(R.string.guest_wifi_label_hour, mSelectHours.toString())
        }
        form.apply.setOnClickListener {
            val phone = form.phoneInput.text.toString().trim()
            mSelectReason = form.reason.selectedItemPosition
            if (phone.isEmpty()) {
                ToastUtils.show(R.string.guest_wifi_phone_wrong)
                return@setOnClickListener
            }
            if (mSelectReason <= 0) {
                ToastUtils.show(R.string.guest_wifi_reason_empty)
                return@setOnClickListener
            }
            val mobile = if (fragment.getViewModel().canSelectCountryCode()) "$currentCountryCode $phone" else phone
            val endAt = (mSelectTime + mSelectHours * 3_600_000L) / 1000L
            fragment.getViewModel().applyGuestWifi(mobile, endAt, mSelectReason, 1)
        }
    }

    /** The form's views. */
    class GuestFormBinding(val root: View) {
        val countryCode: TextView = root.findViewById(R.id.tv_guest_country_code)
        val phoneInput: EditText = root.findViewById(R.id.et_guest_phone)
        val hours: TextView = root.findViewById(R.id.tv_guest_hours)
        val reason: Spinner = root.findViewById(R.id.sp_guest_reason)
        val apply: Button = root.findViewById(R.id.btn_guest_wifi_apply)
    }

    class GuestInfoViewHolder(val itemBinding: GuestFormBinding) : RecyclerView.ViewHolder(itemBinding.root)

    class GuestRecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val account: TextView = view.findViewById(R.id.tv_guest_record_account)
        val mobile: TextView = view.findViewById(R.id.tv_guest_record_mobile)
        val expire: TextView = view.findViewById(R.id.tv_guest_record_expire)
        val resend: View = view.findViewById(R.id.btn_guest_record_resend)
        val share: View = view.findViewById(R.id.btn_guest_record_share)
    }

    companion object {
        const val FORM = 0
        const val RECORD = 1
        val HOURS = listOf(2, 4, 8, 24)
    }
}
