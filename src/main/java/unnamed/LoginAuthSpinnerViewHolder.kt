/** A row of the account-type drop-down (LoginAccountSpinnerAdapter): the type's name. */
package unnamed

import android.view.View
import android.widget.TextView
import com.volcengine.corplink.R

class LoginAuthSpinnerViewHolder(private val adapter: LoginAccountSpinnerAdapter, private val view: View) {
    fun bindItem(position: Int) {
        view.findViewById<TextView>(R.id.tv_account_type).text = adapter.getItem(position)
    }
}
