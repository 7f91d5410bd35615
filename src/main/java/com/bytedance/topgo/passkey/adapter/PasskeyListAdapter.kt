/*
 * The rows of PasskeyListFragment: each passkey's name and creation date with rename and delete
 * buttons, which hand the row's bean to the listeners the fragment sets.
 */
package com.bytedance.topgo.passkey.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.passkey.bean.PasskeyItemBean
import com.volcengine.corplink.R
import java.text.DateFormat
import java.util.Date

/**
 * Shows one row per passkey. Row clicks are handed to listeners that the adapter does not own.
 */
class PasskeyListAdapter : RecyclerView.Adapter<PasskeyListAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_passkey_name)
        val date: TextView = view.findViewById(R.id.tv_passkey_date)
        val rename: View = view.findViewById(R.id.btn_passkey_rename)
        val delete: View = view.findViewById(R.id.btn_passkey_delete)
    }

    /**
     * setData copies the given list into this one, so later changes to the caller's list do not
     * show until setData is called again.
     */
    private val items = ArrayList<PasskeyItemBean>()
    /**
     * Both listeners are null until set, and a click on a row before then does nothing.
     */
    private var onDelete: ((PasskeyItemBean) -> Unit)? = null
    private var onRename: ((PasskeyItemBean) -> Unit)? = null

    fun setOnDeleteListener(listener: (PasskeyItemBean) -> Unit) {
        onDelete = listener
    }

    fun setOnRenameListener(listener: (PasskeyItemBean) -> Unit) {
        onRename = listener
    }

    fun setData(list: List<PasskeyItemBean>) {
        items.clear()
        items.addAll(list)
        // Redraws every row even when only one item changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_passkey, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = items[position]
        holder.name.text = bean.name
        // createdAt is in seconds and Date takes milliseconds. For example, 1700000000 becomes
        // 1700000000000 ms, which is then formatted in the default locale's date style.
        holder.date.text = DateFormat.getDateInstance().format(Date(bean.createdAt * 1000))
        // The listener is looked up when the row is clicked, not when it is bound, so a listener
        // set after binding still applies. The bean is captured at bind time, so a rebind gives
        // the row its new item.
        holder.rename.setOnClickListener { onRename?.invoke(bean) }
        holder.delete.setOnClickListener { onDelete?.invoke(bean) }
    }
}
