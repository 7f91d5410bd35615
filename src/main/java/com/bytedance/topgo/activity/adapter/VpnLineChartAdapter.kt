/*
 * The home VPN card's chart data: the speed heights HomeFragment.animateSpeedChart keeps in
 * HomeViewModel.vpnSpeedList, one point each, for the card's SparkView.
 */
package com.bytedance.topgo.activity.adapter

import com.bytedance.topgo.view.spark.SparkAdapter

class VpnLineChartAdapter : SparkAdapter() {
    private val points = ArrayList<Float>()

    /** Shows a copy of [data] (null shows nothing). */
    fun updateData(data: List<Float>?) {
        points.clear()
        data?.let { points.addAll(it) }
        notifyDataSetChanged()
    }

    fun clearData() {
        points.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = points.size

    override fun getY(index: Int): Float = points[index]
}
