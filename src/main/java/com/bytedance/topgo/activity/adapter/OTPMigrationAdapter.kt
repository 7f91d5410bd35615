/*
 * The accounts on the OTP export screen: one otpauth URL each, shown by issuer and account, every
 * one chosen at first. A click (HomeOtpMigrationViewHolder.otpMigrationClick) turns the choice
 * of that account on or off.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.OtpMigrationItemBinding
import unnamed.OtpUriParser

class OTPMigrationAdapter(private val urls: List<String>) :
    RecyclerView.Adapter<OTPMigrationAdapter.HomeOtpMigrationViewHolder>() {
    /**
     * One flag per URL, matched by index and all true at first; its size is fixed, so the URL list
     * must not change length.
     */
    private val chosen = BooleanArray(urls.size) { true }

    /** The chosen URLs, in list order. */
    fun selectedUrls(): List<String> = urls.filterIndexed { i, _ -> chosen[i] }

    override fun getItemCount(): Int = urls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeOtpMigrationViewHolder =
        HomeOtpMigrationViewHolder(OtpMigrationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), this)

    override fun onBindViewHolder(holder: HomeOtpMigrationViewHolder, position: Int) {
        val url = urls[position]
        val issuer = OtpUriParser.parseIssuer(url)
        val account = OtpUriParser.parseAccount(url)
        // Without an issuer, the account is shown in both lines.
        holder.binding.issuer.text = if (issuer.isNullOrEmpty()) account else issuer
        holder.binding.account.text = account
        // Reapplied on every bind, so a recycled row shows the choice of the URL it now holds.
        holder.binding.checkBox.isChecked = chosen[position]
    }

    class HomeOtpMigrationViewHolder(val binding: OtpMigrationItemBinding, adapter: OTPMigrationAdapter) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // Attached once at creation; the adapter is captured for the handler.
            binding.root.setOnClickListener { otpMigrationClick(this, adapter, it) }
        }

        companion object {
            @JvmStatic
            fun otpMigrationClick(holder: HomeOtpMigrationViewHolder, adapter: OTPMigrationAdapter, v: View) {
                // Read at tap time; NO_POSITION, which occurs while the list is being laid out
                // again, is ignored.
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                // Flips only this URL's flag: with three URLs, tapping the second gives [true,
                // false, true], and selectedUrls returns the first and the third.
                adapter.chosen[position] = !adapter.chosen[position]
                // Only the tapped row is rebound, which redraws its checkbox.
                adapter.notifyItemChanged(position)
            }
        }
    }
}
