/*
 * Backs a login spinner that lists account types by key. getItem turns each key into display text.
 * Both the closed view and the drop-down rows reuse inflated layouts by caching a
 * LoginAuthSpinnerViewHolder in the view tag, and that holder binds the row for each position. The
 * selected flag only changes the closed view's background.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bytedance.topgo.TopGoApplication
import com.volcengine.corplink.R

class LoginAccountSpinnerAdapter(
    val userId: String?,
    val items: ArrayList<String>
) : BaseAdapter() {
    /**
     * Read only in getView, so a change shows when the closed view is next drawn.
     */
    var selected = false

    override fun getItem(position: Int): String {
        // Unknown keys give an empty string. The userid key returns userId and throws
        // NullPointerException when userId is null.
        return when (items[position]) {
            "userid" -> userId
            "mobile" -> TopGoApplication.instance
                .getString(R.string.login_v2_account_phone)
            "email" -> TopGoApplication.instance.getString(R.string.login_v2_account_email)
            else -> ""
        }!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var holder: LoginAuthSpinnerViewHolder
        var view: View = view ?: run {
            val layoutView = LayoutInflaterUtil.inflate(
                parent, R.layout.layout_login_v2_account_spinner,
                parent, false
            )
            holder = LoginAuthSpinnerViewHolder(this, layoutView)
            layoutView.setTag(holder)
            layoutView
        }

        // A recycled view is expected to carry the holder tag set when it was inflated.
        holder = view.getTag() as LoginAuthSpinnerViewHolder

        if (selected) {
            view.setBackgroundResource(R.drawable.bg_login_v2_input_selected)
        } else {
            view.setBackgroundResource(R.drawable.bg_login_v2_input_normal)
        }

        holder.bindItem(position)
        return view
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        val holder: LoginAuthSpinnerViewHolder
        val layoutView: View
        // Unlike getView, a recycled view without a tag is discarded and a fresh row is inflated.
        if (view != null && view.tag != null) {
            layoutView = view
            holder = view.tag as LoginAuthSpinnerViewHolder
        } else {
            layoutView = LayoutInflaterUtil.inflate(
                parent, R.layout.layout_login_v2_account_spinner_item,
                parent, false
            )
            holder = LoginAuthSpinnerViewHolder(this, layoutView)
            layoutView.tag = holder
        }

        holder.bindItem(position)
        return layoutView
    }
}
