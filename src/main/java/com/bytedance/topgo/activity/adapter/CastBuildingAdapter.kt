/*
 * The buildings column of the room chooser (CastChooseRoomDialog): one row per building, the chosen
 * one marked; tapping a row chooses that building and onBuildingChosen shows its rooms.
 */
package com.bytedance.topgo.activity.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.bean.CastBuildingBean
import com.volcengine.corplink.R

/**
 * Holds the building list and the index of the marked building. A tap moves the mark, rebinds
 * every row so only one is marked, then passes the building to onBuildingChosen. A selectedIndex
 * outside the list marks no row.
 */
class CastBuildingAdapter(
    val buildings: List<CastBuildingBean>,
    var selectedIndex: Int,
    val onBuildingChosen: (CastBuildingBean) -> Unit,
) : RecyclerView.Adapter<CastBuildingAdapter.CastBuildingViewHolder>() {

    class CastBuildingViewHolder(val name: TextView) : RecyclerView.ViewHolder(name) {
        companion object {
            @SuppressLint("NotifyDataSetChanged")
            @JvmStatic
            fun onRoomInnerClick(adapter: CastBuildingAdapter, holder: CastBuildingViewHolder, v: View?) {
                // The adapter position is read at tap time; NO_POSITION, as during a removal or a
                // pending layout, means the tap is ignored.
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                adapter.selectedIndex = position
                // The full rebind clears the old mark and sets the new one, because only
                // onBindViewHolder sets isSelected.
                adapter.notifyDataSetChanged()
                adapter.onBuildingChosen(adapter.buildings[position])
            }
        }
    }

    /**
     * The item layout's root must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CastBuildingViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_cast_building, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: CastBuildingViewHolder, position: Int) {
        holder.name.text = buildings[position].buildingStr
        holder.name.isSelected = position == selectedIndex
        holder.name.setOnClickListener { CastBuildingViewHolder.onRoomInnerClick(this, holder, it) }
    }

    override fun getItemCount() = buildings.size
}
