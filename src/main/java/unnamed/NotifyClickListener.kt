/*
 * Tap on a home notice (its action button or its in-text link): opens the notice's link (a deep
 * link or a web address, e.g. the device-ticket page of a "device_apply" notice) through
 * DeepLinkRouter. A notice without a link does nothing.
 */
package unnamed

import android.view.View
import com.bytedance.topgo.bean.WsNotifyMsgBean
import com.bytedance.topgo.widget.HomeNotifyInfoLayout

class NotifyClickListener(val layout: HomeNotifyInfoLayout, val notifyInfo: WsNotifyMsgBean) : View.OnClickListener {
    constructor(notifyInfo: WsNotifyMsgBean, layout: HomeNotifyInfoLayout) : this(layout, notifyInfo)

    override fun onClick(view: View?) {
        val link = notifyInfo.link
        if (link.isNullOrEmpty()) return
        SdkUtils.logInfo(layout.getTAG(), "notice ${notifyInfo.id} opens $link")
        DeepLinkRouter.openLink(layout.context, link)
    }
}
