/*
 * The banner area of the home notice card (layout_banner in HomeNotifyInfoLayout): a
 * ConstraintLayout whose banners hand their link to clickListener when tapped.
 */
package com.bytedance.topgo.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class HomeBannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    fun interface OnBannerClickListener {
        fun onItemClick(link: String?)
    }

    var clickListener: OnBannerClickListener? = null
}
