/*
 * The data side of SparkView, the home VPN card's small line chart (the app's own chart view: the
 * spark chart library its code names is not served). A subclass tells how many points there are
 * and the height of each; notifyDataSetChanged redraws the views it is attached to.
 */
package com.bytedance.topgo.view.spark

abstract class SparkAdapter {
    private val views = ArrayList<SparkView>()

    abstract fun getCount(): Int

    abstract fun getY(index: Int): Float

    open fun getX(index: Int): Float = index.toFloat()

    fun notifyDataSetChanged() {
        views.forEach { it.onDataChanged() }
    }

    internal fun attach(view: SparkView) {
        if (view !in views) views.add(view)
    }

    internal fun detach(view: SparkView) {
        views.remove(view)
    }
}
