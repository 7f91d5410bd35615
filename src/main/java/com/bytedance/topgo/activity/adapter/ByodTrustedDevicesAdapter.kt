/*
 * The rows of the trusted devices screen: each of the user's trusted devices with its name, when
 * it was trusted (or "This device" for this one) and a remove action, which hands the device to the
 * listener set with setOnUnRegisterListener.
 */
package com.bytedance.topgo.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.DeviceTrustedBean
import com.volcengine.corplink.R
import java.text.DateFormat
import java.util.Date
import unnamed.DeviceUtils

/**
 * Keeps its own copy of the devices, replaced whole by updateData, and binds each device to a
 * name, an info line and a remove action. The remove action is rebound on every bind with that
 * row's device, and onInnerClick passes the device to the listener, which may be null or replaced
 * at any time.
 */
class ByodTrustedDevicesAdapter : RecyclerView.Adapter<ByodTrustedDevicesAdapter.TrustedDeviceViewHolder>() {
    private val devices = ArrayList<DeviceTrustedBean.TrustedDeviceBean>()
    private var onUnRegisterListener: ((DeviceTrustedBean.TrustedDeviceBean) -> Unit)? = null

    fun setOnUnRegisterListener(listener: ((DeviceTrustedBean.TrustedDeviceBean) -> Unit)?) {
        onUnRegisterListener = listener
    }

    fun updateData(list: List<DeviceTrustedBean.TrustedDeviceBean>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrustedDeviceViewHolder =
        TrustedDeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_byod_trusted_device, parent, false))

    override fun getItemCount(): Int = devices.size

    override fun onBindViewHolder(holder: TrustedDeviceViewHolder, position: Int) {
        val bean = devices[position]
        val context = holder.itemView.context
        // A null or empty device name falls back to did.
        holder.name.text = if (bean.deviceName.isNullOrEmpty()) bean.did else bean.deviceName
        // Checked against this device's id on every bind; a null did never counts as this device.
        val thisDevice = bean.did != null && bean.did == DeviceUtils.getDeviceId(TopGoApplication.instance.applicationContext)
        // This device takes precedence over a trust time; a trustedAt of zero or less leaves the
        // line empty.
        holder.info.text = when {
            thisDevice -> context.getString(R.string.device_register_this_device)
            // trustedAt is taken as seconds: 1000 becomes 1000000 ms before it is formatted as a
            // medium date in the default locale.
            bean.trustedAt > 0 -> context.getString(R.string.device_register_trusted_at,
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(bean.trustedAt * 1000)))
            else -> ""
        }
        // Captures this position's device, so a recycled holder reports the device it now shows.
        holder.unregister.setOnClickListener { v -> TrustedDeviceViewHolder.onInnerClick(this, bean, v) }
    }

    class TrustedDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_device_name)
        val info: TextView = view.findViewById(R.id.tv_device_info)
        val unregister: TextView = view.findViewById(R.id.tv_unregister)

        companion object {
            /** A row's remove action: hands the row's device to the adapter's listener. */
            @JvmStatic
            fun onInnerClick(adapter: ByodTrustedDevicesAdapter, bean: DeviceTrustedBean.TrustedDeviceBean, v: View?) {
                // With no listener set, a tap does nothing.
                adapter.onUnRegisterListener?.invoke(bean)
            }
        }
    }
}
