/*
 * The rooms column of the room chooser (CastChooseRoomDialog): the rooms of the chosen building
 * (setRooms), the room picked before marked; tapping a row hands that room to onRoomChosen.
 */
package com.bytedance.topgo.activity.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.CastRoomBean
import com.volcengine.corplink.R

/**
 * Shows the rooms set by setRooms and marks the row whose id equals the selectedRoomId given at
 * construction. Tapping a row passes that room to onRoomChosen but does not move the mark.
 */
class CastRoomAdapter(
    private val selectedRoomId: String?,
    val onRoomChosen: (CastRoomBean) -> Unit,
) : RecyclerView.Adapter<CastRoomAdapter.CastRoomViewHolder>() {
    /**
     * Replaced only by setRooms, which holds the assigned list as given rather than copying it.
     */
    var rooms: List<CastRoomBean> = emptyList()
        private set

    class CastRoomViewHolder(val name: TextView) : RecyclerView.ViewHolder(name) {
        companion object {
            @JvmStatic
            fun onInnerClick(adapter: CastRoomAdapter, holder: CastRoomViewHolder, v: View?) {
                val position = holder.bindingAdapterPosition
                // NO_POSITION means the holder has no current row, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) return
                adapter.onRoomChosen(adapter.rooms[position])
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRooms(list: List<CastRoomBean>) {
        rooms = list
        notifyDataSetChanged()
    }

    /**
     * The item layout's root must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CastRoomViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_cast_room, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: CastRoomViewHolder, position: Int) {
        holder.name.text = rooms[position].roomStr
        // A null selectedRoomId marks no room.
        holder.name.isSelected = selectedRoomId != null && rooms[position].id == selectedRoomId
        holder.name.setOnClickListener { CastRoomViewHolder.onInnerClick(this, holder, it) }
    }

    override fun getItemCount() = rooms.size
}
