/*
 * Loads pictures from the network into image views (Glide), bound to a fragment's life:
 * loadImage shows [placeholder] until the picture at [url] is in (and for an empty url or a
 * failure), loadCircleImage crops the picture round.
 */
package unnamed

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class ImageLoader private constructor(private val requests: RequestManager) {
    fun loadImage(view: ImageView, @DrawableRes placeholder: Int, url: String?) {
        if (url.isNullOrEmpty()) {
            view.setImageResource(placeholder)
            return
        }
        requests.load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    fun loadCircleImage(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) return
        requests.load(url).circleCrop().into(view)
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment): ImageLoader = ImageLoader(Glide.with(fragment))
    }
}
