/*
 * The banner area of the home notice card (layout_banner in HomeNotifyInfoLayout): a
 * ConstraintLayout whose banners hand their link to clickListener when tapped.
 */
package com.bytedance.topgo.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.topgo.bean.BannerBean

class HomeBannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    fun interface OnBannerClickListener {
        fun onItemClick(link: String?)
    }

    var clickListener: OnBannerClickListener? = null

    /** The company's banners (HomeViewModel.banner); a tap opens the first one's link. */
    var banners: List<BannerBean> = emptyList()
        private set

    fun setBanners(list: List<BannerBean>?) {
        banners = list.orEmpty()
        setOnClickListener(if (banners.isEmpty()) null else OnClickListener { clickListener?.onItemClick(banners[0].link) })
        isClickable = banners.isNotEmpty()
    }
}
