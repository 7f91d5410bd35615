/*
 * A grid layout manager for grids shown whole inside a scrolling page (the home apps and toolbox,
 * the groups of the "all apps" page): the grid itself never scrolls vertically.
 */
package com.bytedance.topgo.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class NoScrollGirdLayoutManger(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean = false
}
