/*
 * The accounts of the home OTP card. A code is drawn only while the card shows all codes or the
 * account's own otpShow is set; otherwise a hidden placeholder stands in its place. In edit mode
 * the accounts the user added get a delete button (the default account from sign-in does not).
 * Clicks go to HomeOtpViewHolder.handleClick, which hands them to the card.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.widget.HomeOtpLayout
import com.volcengine.corplink.R
import unnamed.HomeOtpItemBinding
import unnamed.OtpDbHelper

class HomeOtpAdapter(private val layout: HomeOtpLayout) : RecyclerView.Adapter<HomeOtpAdapter.HomeOtpViewHolder>() {
    private var data: List<OTPBean> = emptyList()
    private var showOtp = false
    var editMode = false

    fun updateData(list: List<OTPBean>, showOtp: Boolean) {
        data = ArrayList(list)
        this.showOtp = showOtp
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeOtpViewHolder =
        HomeOtpViewHolder(HomeOtpItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), this)

    override fun onBindViewHolder(holder: HomeOtpViewHolder, position: Int) {
        val bean = data[position]
        val binding = holder.binding
        binding.issuer.text = if (bean.issuer.isNullOrEmpty()) bean.email else bean.issuer
        binding.account.text = bean.email
        binding.code.text = if (showOtp || bean.otpShow) {
            layout.codeOf(bean) ?: binding.root.context.getString(R.string.home_otp_hidden_code)
        } else {
            binding.root.context.getString(R.string.home_otp_hidden_code)
        }
        binding.delete.visibility = if (editMode && bean.type == OtpDbHelper.TYPE_CUSTOM) View.VISIBLE else View.GONE
    }

    class HomeOtpViewHolder(val binding: HomeOtpItemBinding, val adapter: HomeOtpAdapter) : RecyclerView.ViewHolder(binding.root) {
        init {
            val listener = View.OnClickListener { handleClick(this, it) }
            binding.root.setOnClickListener(listener)
            binding.delete.setOnClickListener(listener)
        }

        companion object {
            /** A click on the account (show or copy its code) or on its delete button. */
            @JvmStatic
            fun handleClick(holder: HomeOtpViewHolder, view: View) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val bean = holder.adapter.data[position]
                holder.adapter.layout.onItemClick(bean, view.id == R.id.iv_otp_delete)
            }
        }
    }
}
