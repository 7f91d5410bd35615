/*
 * Runs the home-screen notice strip, which shows one of four things: a VPN/ZTNA event bar, the
 * first pushed notification, a banner, or a Wi-Fi certificate prompt. The layout is inflated and
 * its children are bound once, at construction. Callers push notifications through
 * updateNotifyInfos and trigger performVpnKickOutEvent or performVpnRecoveryEvent; both of these
 * first ask showZtnaNotice whether a ZTNA or VPN-disabled notice should take the bar. The shared
 * flag isVpnEventShowing gates rendering: while it is true, updateNotifyInfos only stores the
 * list, and resetVpnEventView clears the flag and re-renders what was stored. With no
 * notification, the banner shows, and showWifiCertBanner may replace it with a prompt that calls
 * the listener from setOnInstallCertListener.
 */
package com.bytedance.topgo.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnConnectionState
import com.bytedance.topgo.base.vpn.ztna.ZtnaConnectionNoticeState
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.bean.WsNotifyMsgBean
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R

import unnamed.AppConfig
import unnamed.AppSupport
import unnamed.CertPreferenceStore
import unnamed.ValueCallback
import unnamed.DateFormatUtil
import unnamed.DensityUtils
import unnamed.HomeFragmentCallback
import unnamed.NotifyClickListener
import unnamed.SdkUtils
import unnamed.SpanStyle
import unnamed.SpanTextBuilder
import unnamed.TipsBannerController
import unnamed.TipsViewBinding
import unnamed.ToastUtils
import unnamed.UrlSpanClickListener
import unnamed.VpnConfigKV
import unnamed.VpnTipEvent
import unnamed.VpnTipEventKV
import unnamed.ZtnaRendererFactory

/**
 * The constructor has no default for attrs, so the view is built with an AttributeSet, as it is
 * when inflated from XML.
 */
class HomeNotifyInfoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {
    private val tag = "HomeNotifyInfoLayout"
    /**
     * Holds the caller's list by reference, not a copy, so clearNotifyInfos removes items from
     * that same list. Only the first element is ever rendered.
     */
    private var notifyInfos: ArrayList<WsNotifyMsgBean>? = null
    private var installCertListener: ValueCallback<Any?>? = null
    /**
     * True while the event bar owns the strip. While it is set, updateNotifyInfos records the list
     * but leaves the views untouched.
     */
    private var isVpnEventShowing = false
    /**
     * Read once, when ztnaNoticeRenderer is first created, so it must be assigned before the first
     * notice is shown or reset. It is also read at tap time for the network-change link.
     */
    var connectionStateListener: HomeFragmentCallback? = null
    private val certRequestSp: CertPreferenceStore by lazy {
        CertPreferenceStore()
    }
    /**
     * Called last in the close action of a VPN notice built by showZtnaNotice, after the kick-out
     * state has been cleared.
     */
    private var ztnaReconnectListener: (() -> Unit)? = null
    private val vpnTipEventKV: VpnTipEventKV by lazy {
        VpnTipEventKV()
    }
    private val vpnConfigKV: VpnConfigKV by lazy {
        VpnConfigKV()
    }
    /**
     * Created on first access and captures connectionStateListener as it is at that moment; a
     * later reassignment does not reach the renderer.
     */
    private val ztnaNoticeRenderer: TipsBannerController by lazy {
        TipsBannerController(
            binding,
            connectionStateListener,
            ZtnaRendererFactory { clearAndCloseVpnKickOutEvent() }
        )
    }
    /**
     * ztnaCode and ztnaMessage remember the ZTNA notice last drawn, so showZtnaNotice redraws only
     * when either one changes.
     */
    private var ztnaCode: Int? = null
    private var ztnaMessage: String? = null
    /**
     * Latch that keeps the device-disabled notice dismissed after the user closes it, until
     * showZtnaNotice releases it.
     */
    private var deviceDisabled: Boolean = false
    /**
     * noticeCode and noticeMessage play the same role for VPN notices as ztnaCode and ztnaMessage
     * do for ZTNA ones.
     */
    private var noticeCode: Int? = null
    private var noticeMessage: String? = null
    /**
     * Compared with the disabled VPN notice's message; when the two are equal, that notice is not
     * shown.
     */
    var vpnNoticeMessage: String? = null
    private val binding: TipsViewBinding

    init {
        // The view is inflated without attaching and then added, so it becomes the single child
        // that every lookup below searches.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_home_notify_info, this, false)
        addView(view)
        // Remembers the id of the view being looked up so a missing one can be reported
        var missingId = R.id.iv_status
        // The block stops at the first child it cannot find and yields null, leaving missingId on
        // that child's id so the exception names it.
        val viewBinding = run {
            val ivStatus = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_status) ?: return@run null
            missingId = R.id.iv_vpn_event
            val ivVpnEvent = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_vpn_event) ?: return@run null
            missingId = R.id.iv_vpn_event_close
            val ivVpnEventClose =
                ViewBindings.findChildViewById<ImageView>(view, R.id.iv_vpn_event_close) ?: return@run null
            missingId = R.id.layout_banner
            val layoutBanner =
                ViewBindings.findChildViewById<HomeBannerLayout>(view, R.id.layout_banner) ?: return@run null
            missingId = R.id.layout_notify
            val layoutNotify =
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_notify) ?: return@run null
            missingId = R.id.layout_vpn_event
            val layoutVpnEvent =
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_vpn_event) ?: return@run null
            missingId = R.id.tv_content
            val tvContent = ViewBindings.findChildViewById<TextView>(view, R.id.tv_content) ?: return@run null
            missingId = R.id.tv_desc
            val tvDesc = ViewBindings.findChildViewById<TextView>(view, R.id.tv_desc) ?: return@run null
            missingId = R.id.tv_perform
            val tvPerform = ViewBindings.findChildViewById<TextView>(view, R.id.tv_perform) ?: return@run null
            missingId = R.id.tv_vpn_event_desc
            val tvVpnEventDesc =
                ViewBindings.findChildViewById<TextView>(view, R.id.tv_vpn_event_desc) ?: return@run null
            // The cast requires the root of layout_home_notify_info to be a ConstraintLayout.
            TipsViewBinding(
                view as ConstraintLayout,
                ivStatus,
                ivVpnEvent,
                ivVpnEventClose,
                layoutBanner,
                layoutNotify,
                layoutVpnEvent,
                tvContent,
                tvDesc,
                tvPerform,
                tvVpnEventDesc
            )
        }
        // Construction fails immediately when the layout lacks any required id, so no method ever
        // sees a partial binding.
        binding = viewBinding
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    fun getTAG(): String {
        return tag
    }

    /**
     * Lets callers fill the banner that updateNotifyInfos shows when there are no notifications.
     */
    fun getLayoutBanner(): HomeBannerLayout {
        return binding.layoutBanner
    }

    /**
     * Dismisses a kick-out or ZTNA notice. It empties the stored event, clears the ZTNA state,
     * latches deviceDisabled, and then resets the bar and re-renders notifications.
     */
    fun clearAndCloseVpnKickOutEvent() {
        SdkUtils.logInfo(tag, "clearAndCloseVpnKickOutEvent")
        val tipEventKV = vpnTipEventKV
        SdkUtils.logInfo("vpn_tips_event", "clearKickOutEvent")
        // An empty string is what performVpnKickOutEvent reads as "no event".
        tipEventKV.mmkv.encode("vpn_tips_event", "")
        ZtnaConnectionNoticeState.clear()
        // This runs after clear(), so the latch takes the disabled state that remains afterwards.
        // While both that state and the latch are true, showZtnaNotice yields no ZTNA code.
        deviceDisabled = ZtnaConnectionNoticeState.isDeviceDisabled()
        resetVpnEventView()
    }

    /**
     * Empties the stored recovery event. The bar is reset only when showZtnaNotice does not claim
     * it, so a pending notice stays visible.
     */
    fun clearAndCloseVpnRecoveryEvent() {
        SdkUtils.logInfo(tag, "clearAndCloseVpnRecoveryEvent")
        val tipEventKV = vpnTipEventKV
        SdkUtils.logInfo("vpn_tips_event", "clearRecoveryEvent")
        tipEventKV.mmkv.encode("vpn_recovery_event", "")
        if (!showZtnaNotice()) {
            resetVpnEventView()
        }
    }

    /**
     * Drops every action item (network change, register, apply) and keeps the other notifications,
     * then re-renders. An empty list returns without re-rendering; a null list still re-renders,
     * which leads to the banner path.
     */
    fun clearNotifyInfos() {
        val list = notifyInfos
        if (list != null) {
            if (list.isEmpty()) return
            list.removeIf { item ->
                val type = item.type
                type == "vpn_network_change" || type == "device_register" || type == "device_apply"
            }
        }
        updateNotifyInfos(notifyInfos)
    }

    /**
     * Shows the server kick-out bar. It runs only when no ZTNA or VPN notice claims the strip and
     * the vpn_tips_enable flag in the "vpn_config" MMKV store is true (MMKV returns false when the
     * key is absent).
     */
    fun performVpnKickOutEvent(isVpnOn: Boolean) {
        // showZtnaNotice runs first and has side effects: it pops pending codes and may draw. The
        // tips flag is read only when it returns false.
        if (!showZtnaNotice() &&
            vpnConfigKV.let { MMKV.mmkvWithID("vpn_config").decodeBool("vpn_tips_enable") }
        ) {
            val tipEventKv = vpnTipEventKV.mmkv
            val eventJson = tipEventKv.decodeString("vpn_tips_event", "")
            // The stored JSON is cleared only after Gson parses it. A parse error is logged, the
            // event counts as null, and the stored string stays in place.
            val vpnKickOutEvent: VpnTipEvent? = if (!eventJson.isNullOrEmpty()) {
                try {
                    val event = TopGoApplication.getGson().fromJson(eventJson, VpnTipEvent::class.java)
                    tipEventKv.encode("vpn_tips_event", "")
                    event
                } catch (e: Throwable) {
                    SdkUtils.logError("vpn_tips_event", "getAndPopVpnKickOutEvent error", e)
                    null
                }
            } else {
                null
            }
            SdkUtils.logInfo(
                tag,
                "performVpnKickOutEvent vpnKickOutEvent = $vpnKickOutEvent isVpnOn=$isVpnOn"
            )
            if (vpnKickOutEvent != null) {
                // Only a kick_out_by_server event with the VPN off is shown. Any other event
                // returns with the views unchanged, and because it was already popped, it is lost.
                if (vpnKickOutEvent.type == "kick_out_by_server" && !isVpnOn) {
                    binding.tvVpnEventDesc.text =
                        TopGoApplication.instance.getString(R.string.vpn_tips_desc_kick_out)
                    binding.layoutVpnEvent.visibility = View.VISIBLE
                    binding.layoutNotify.visibility = View.GONE
                    isVpnEventShowing = true
                    // The close handler is rebound on every show; tapping it runs the full
                    // kick-out dismissal.
                    binding.ivVpnEventClose.setOnClickListener {
                        clearAndCloseVpnKickOutEvent()
                    }
                } else {
                    return
                }
            } else {
                // With no event, the bar is hidden and the notification row restored; each
                // visibility is written only when it differs.
                isVpnEventShowing = false
                if (binding.layoutVpnEvent.visibility != View.GONE) {
                    binding.layoutVpnEvent.visibility = View.GONE
                }
                if (binding.layoutNotify.visibility != View.VISIBLE) {
                    binding.layoutNotify.visibility = View.VISIBLE
                }
            }

            SdkUtils.logInfo(tag, "performVpnKickOutEvent isVpnEventShowing = $isVpnEventShowing")
        }
    }

    
    /**
     * Shows a recovery event under the same ZTNA and tips-flag gates as the kick-out path. Nothing
     * here clears the event, so every call redraws it until clearAndCloseVpnRecoveryEvent runs,
     * either from the close button or from the ten-minute expiry.
     */
    fun performVpnRecoveryEvent() {
        if (!showZtnaNotice()) {
            if (vpnConfigKV.let { MMKV.mmkvWithID("vpn_config").decodeBool("vpn_tips_enable") }) {
                val vpnRecoveryEvent = vpnTipEventKV.getAndPeekRecoveryEvent()
                if (vpnRecoveryEvent != null) {
                    SdkUtils.logInfo(tag, "performVpnRecoveryEvent vpnRecoveryEvent = $vpnRecoveryEvent")
                    val type = vpnRecoveryEvent.type
                    // An unknown type leaves the views as they are.
                    when (type) {
                        "fixing" -> {
                            // Elapsed whole seconds since the event. At 7 s the bar reads 13
                            // remaining; at 25 s it switches to the waiting text. A timestamp in
                            // the future gives a negative value, which shows the full 20.
                            val duration = (System.currentTimeMillis() - vpnRecoveryEvent.timestamp) / 1000
                            if (duration > 20L) {
                                val desc = TopGoApplication.instance.getString(R.string.vpn_recovery_wait_fixing)
                                binding.tvVpnEventDesc.text = desc
                            } else {
                                val remaining = if (duration >= 0L) 20L - duration else 20L
                                val desc = TopGoApplication.instance.getString(R.string.vpn_recovery_desc_fixing, remaining)
                                binding.tvVpnEventDesc.text = desc
                            }
                            binding.layoutVpnEvent.visibility = View.VISIBLE
                            binding.layoutNotify.visibility = View.GONE
                            binding.ivVpnEventClose.setOnClickListener {
                                clearAndCloseVpnRecoveryEvent()
                            }
                        }
                        "fixedByChangeProtocol" -> {
                            // 10 * 60 * 1000 = 600000 ms. Expiry goes through the close method, so
                            // a ZTNA notice may take over the bar.
                            if (System.currentTimeMillis() - vpnRecoveryEvent.timestamp > 10 * 60 * 1000) { // 事件展示超过10分钟
                                // 10分钟自动取消
                                clearAndCloseVpnRecoveryEvent()
                                return
                            }
                            // Only the time of day is shown, formatted as HH:mm:ss, with no date.
                            val timeFormat = DateFormatUtil.format(
                                vpnRecoveryEvent.timestamp,
                                "HH:mm:ss"
                            )
                            val desc = TopGoApplication.instance.getString(
                                R.string.vpn_recovery_desc_switch_protocol,
                                timeFormat
                            )
                            binding.tvVpnEventDesc.text = desc
                            binding.layoutVpnEvent.visibility = View.VISIBLE
                            binding.layoutNotify.visibility = View.GONE
                            binding.ivVpnEventClose.setOnClickListener {
                                clearAndCloseVpnRecoveryEvent()
                            }
                        }
                        "fixedByChangeTunnel" -> {
                            if (System.currentTimeMillis() - vpnRecoveryEvent.timestamp > 10 * 60 * 1000) { // 事件展示超过10分钟
                                // 10分钟自动取消
                                clearAndCloseVpnRecoveryEvent()
                                return
                            }
                            // The string resource takes the node the tunnel moved from and the
                            // node it moved to, in that order.
                            val desc = TopGoApplication.instance.getString(
                                R.string.vpn_recovery_desc_switch_node,
                                vpnRecoveryEvent.fromNode,
                                vpnRecoveryEvent.toNode
                            )
                            binding.tvVpnEventDesc.text = desc
                            binding.layoutVpnEvent.visibility = View.VISIBLE
                            binding.layoutNotify.visibility = View.GONE
                            binding.ivVpnEventClose.setOnClickListener {
                                clearAndCloseVpnRecoveryEvent()
                            }
                            return
                        }
                        else -> {}
                    }
                } else {
                    // No recovery event: the notification row comes back, changed only where its
                    // visibility differs.
                    if (binding.layoutVpnEvent.visibility != View.GONE) {
                        binding.layoutVpnEvent.visibility = View.GONE
                    }
                    if (binding.layoutNotify.visibility != View.VISIBLE) {
                        binding.layoutNotify.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    
    /**
     * Hides the event bar and forgets every remembered code and message, so the next
     * showZtnaNotice treats any code as new. It then re-renders the stored notifications. The
     * renderer is restyled only when a ZTNA or VPN notice was recorded, so the lazy renderer is
     * not created just to be reset.
     */
    fun resetVpnEventView() {
        if (ztnaCode != null) {
            SdkUtils.logInfo(
                tag,
                " (ztna) [ZTNA][disposition] ui.hide code=$ztnaCode disabledHidden=$deviceDisabled"
            )
        }
        if (ztnaCode != null || noticeCode != null) {
            // Restore the default look of the vpn event bar
            val renderer = ztnaNoticeRenderer
            // 60 dp becomes both the minimum and the fixed height of the renderer's event bar.
            val heightPx = DensityUtils.dp2px(renderer.context, 60f)
            val rendererBinding = renderer.binding
            rendererBinding.layoutVpnEvent.setBackgroundResource(R.drawable.bg_vpn_event_notify)
            val eventLayout = rendererBinding.layoutVpnEvent
            eventLayout.minHeight = heightPx
            // The params are assigned back to the view so the new height takes effect in layout.
            val eventLayoutParams = eventLayout.layoutParams
            eventLayoutParams.height = heightPx
            eventLayout.layoutParams = eventLayoutParams
            rendererBinding.ivVpnEvent.setImageResource(R.drawable.ic_vpn_event_notify)
            rendererBinding.ivVpnEventClose.setImageResource(R.drawable.ic_dialog_close)
            val descView = rendererBinding.tvVpnEventDesc
            // Removing the movement method stops link tap handling on the description once the
            // notice is gone.
            descView.movementMethod = null
            descView.setTextColor(ContextCompat.getColor(descView.context, R.color.white))
            descView.textSize = 12f
            descView.maxLines = 2
            descView.ellipsize = TextUtils.TruncateAt.END
        }
        ztnaCode = null
        ztnaMessage = null
        noticeCode = null
        noticeMessage = null
        isVpnEventShowing = false
        binding.layoutVpnEvent.visibility = View.GONE
        binding.layoutNotify.visibility = View.VISIBLE
        updateNotifyInfos(notifyInfos)
    }
    
    /**
     * Decides whether a ZTNA code or a VPN notice owns the bar and returns true if one does. ZTNA
     * takes priority, and the VPN notice is consulted only when no ZTNA code results. It pops
     * pending codes from both state holders, so each pending code is consumed once.
     */
    fun showZtnaNotice(): Boolean {
        val visibleDisposition = ZtnaConnectionNoticeState.getAndPopVisibleCode()
        val disabled = ZtnaConnectionNoticeState.isDeviceDisabled()
        // The latch is released when the device is no longer disabled, or when the popped code is
        // 12200058 itself.
        if (!disabled || visibleDisposition == 12200058) {
            deviceDisabled = false
        }
        // Disabled and not latched gives 12200058; disabled and latched gives null. Otherwise the
        // popped code is used, falling back to the code already shown, with 12200058 filtered out.
        // For example, nothing popped with ztnaCode 5 keeps 5, and a popped 12200058 while not
        // disabled gives null.
        val nextZtnaCode = when {
            disabled -> if (deviceDisabled) null else 12200058
            else -> (visibleDisposition ?: ztnaCode)?.takeIf { it != 12200058 }
        }

        if (nextZtnaCode == null) {
            // A ZTNA notice was drawn but no longer applies, so the bar is reset before the VPN
            // notice is checked.
            if (ztnaCode != null) {
                resetVpnEventView()
            }
            val vpnNotice = VpnConnectionState.getAndPopNotice()
            val updatedVpnId = vpnNotice.pendingNoticeCode
            // The same release rule as the ZTNA latch, applied to the remembered VPN message and
            // the code 10220024.
            if (!vpnNotice.disabled || updatedVpnId == 10220024) {
                vpnNoticeMessage = null
            }
            // When disabled, 10220024 is chosen unless the notice message equals vpnNoticeMessage.
            // Otherwise the popped code is used, falling back to the previous noticeCode, with
            // 10220024 excluded.
            val noticeId = when {
                vpnNotice.disabled -> {
                    if (vpnNoticeMessage != vpnNotice.message) {
                        10220024
                    } else {
                        null
                    }
                }
                else -> (updatedVpnId ?: noticeCode)?.takeIf { it != 10220024 }
            }
            if (noticeId != null) {
                // 10220024 takes the router's disabled-notice text; any other code is formatted
                // into the kick-out string.
                val nextNoticeMessage = if (noticeId == 10220024) {
                    context.getString(UnifiedVpnRouter.getInstance(
                        true,
                        true,
                    ).getVpnDisabledNoticeMessageRes())
                } else {
                    context.getString(R.string.vpn_tips_desc_ztna_kick_out, noticeId)
                }
                // The renderer is called only when the code or message differs from the last one
                // drawn, but the stored values and the flag are updated either way.
                val changed = noticeCode != noticeId || noticeMessage != nextNoticeMessage
                if (changed) {
                    // On close, the kick-out state is cleared first, which resets the bar. For
                    // 10220024 the VPN state is also cleared. The reconnect listener runs last.
                    ztnaNoticeRenderer.showTips(noticeId, nextNoticeMessage) {
                        clearAndCloseVpnKickOutEvent()
                        if (noticeId == 10220024) {
                            VpnConnectionState.clear()
                        }
                        ztnaReconnectListener?.invoke()
                    }
                }
                noticeCode = noticeId
                noticeMessage = nextNoticeMessage
                isVpnEventShowing = true
                return true
            }
            // A VPN notice that no longer applies is taken down here, so the method can return
            // false with the bar restored.
            if (noticeCode != null) {
                resetVpnEventView()
            }
            return false
        }

        // A ZTNA message exists only in the disabled case; popped codes are drawn with a null
        // message.
        val nextZtnaMessage = when {
            disabled -> context.getString(UnifiedVpnRouter.getInstance(
                true,
                true,
            ).getVpnDisabledNoticeMessageRes())
            else -> null
        }
        // When the code and message match the last ones drawn, the renderer is not called, but the
        // method still claims the bar and returns true.
        val changed = ztnaCode != nextZtnaCode || ztnaMessage != nextZtnaMessage
        if (changed) {
            SdkUtils.logInfo(
                tag,
                " (ztna) [ZTNA][disposition] ui.show code=$nextZtnaCode previousCode=$ztnaCode pendingCode=$visibleDisposition disabled=$disabled",
            )
            val renderer = ztnaNoticeRenderer
            renderer.showTips(nextZtnaCode, nextZtnaMessage, renderer.defaultCallback)
        }
        ztnaCode = nextZtnaCode
        ztnaMessage = nextZtnaMessage
        isVpnEventShowing = true
        return true
    }
    
    /**
     * Always stores the list, even while an event is showing, so that resetVpnEventView can render
     * it later. Only element 0 decides the row's look.
     */
    fun updateNotifyInfos(notifyInfos: ArrayList<WsNotifyMsgBean>?) {
        SdkUtils.logInfo(tag, "updateNotifyInfos mNotifyInfos = ${this.notifyInfos}")
        SdkUtils.logInfo(tag, "updateNotifyInfos isVpnEventShowing = $isVpnEventShowing")
        this.notifyInfos = notifyInfos
        if (isVpnEventShowing) return
        // The description line is hidden on every render; no branch below turns it back on.
        binding.tvDesc.visibility = View.GONE
        val list = this.notifyInfos
        if (!list.isNullOrEmpty()) {
            val notifyInfo = list[0]
            val type = notifyInfo.type

            // These are ConstraintLayout params, edited in place by the branches below and applied
            // at the end.
            val layoutParams = binding.ivStatus.layoutParams as LayoutParams
            when (type) {
                "device_register", "device_apply", "vpn_network_change" -> {
                    val height =
                        LayoutParams.WRAP_CONTENT
                    binding.layoutNotify.layoutParams.height = height
                    val minHeight = DensityUtils.dp2px(context, 60f)
                    binding.layoutNotify.minHeight = minHeight
                    binding.layoutNotify.setBackgroundResource(R.drawable.bg_fff7eb_radius8)
                    val textColor = Color.parseColor("#1D2129")
                    binding.tvContent.setTextColor(textColor)
                    val size = DensityUtils.dp2px(context, 16f)
                    layoutParams.width = size
                    val margin = DensityUtils.dp2px(context, 14f)
                    layoutParams.topMargin = margin
                    val heightPx = DensityUtils.dp2px(context, 16f)
                    layoutParams.height = heightPx
                    layoutParams.bottomToBottom =
                        LayoutParams.UNSET
                    binding.ivStatus.setImageResource(R.drawable.ic_tips_device_apply)
                    // For HTML content, links are rebuilt: every span is cleared from a copy, and
                    // each URLSpan range gets a click span plus a styled span. Other HTML styling
                    // such as bold is therefore dropped.
                    if (notifyInfo.textType == "html") {
                        binding.tvContent.text =
                            Html.fromHtml(notifyInfo.content ?: "")
                        // Without a link movement method, taps never reach the clickable spans.
                        binding.tvContent.movementMethod =
                            LinkMovementMethod.getInstance()

                        val text = binding.tvContent.text
                        // The type check guards the cast; non-spannable text is left as parsed.
                        if (text is Spannable) {
                            val spannable = binding.tvContent.text as Spannable
                            val urlSpans =
                                spannable.getSpans(0, text.length, URLSpan::class.java)
                            val spanClearedText = SpannableStringBuilder(spannable)
                            spanClearedText.clearSpans()

                            for (urlSpan in urlSpans) {
                                val start = spannable.getSpanStart(urlSpan)
                                val end = spannable.getSpanEnd(urlSpan)
                                val clickFlags = 33
                                val clickableSpan =
                                    UrlSpanClickListener(this, urlSpan, 1)

                                spanClearedText.setSpan(clickableSpan, start, end, clickFlags)

                                // This subclass draws the link blue with the underline turned off,
                                // despite being an UnderlineSpan.
                                val underCustomSpan = object : UnderlineSpan() {
                                    override fun updateDrawState(ds: TextPaint) {
                                        ds.color = TopGoApplication.instance.resources.getColor(R.color.blue_base)
                                        ds.isUnderlineText = false
                                    }
                                }
                                spanClearedText.setSpan(underCustomSpan, start, end, clickFlags)
                            }
                            binding.tvContent.text = spanClearedText
                        }
                    } else {
                        // Chooses the tappable label: the apply title for device_apply, and the
                        // register title for the other action types.
                        val linkText = if (type == "device_apply") {
                            TopGoApplication.instance.getString(R.string.device_apply_title)
                        } else {
                            TopGoApplication.instance.getString(R.string.device_register_notify_title_item)
                        }
                        // For device_apply, ", " and the apply title are appended to the content,
                        // so the link label appears inside the text.
                        val content = if (type == "device_apply") {
                            "${notifyInfo.content}, ${TopGoApplication.instance.getString(R.string.device_apply_title)}"
                        } else {
                            notifyInfo.content
                        }
                        // A network-change item gets two links: one calls the listener's
                        // onVpnNetworkChange, and the ignore link calls clearNotifyInfos, which
                        // removes every action item.
                        if (type == "vpn_network_change") {
                            val spanBuilder = SpanTextBuilder.of(content)
                            spanBuilder.style = SpanStyle(1)
                            spanBuilder.addLink(
                                resources.getColor(R.color.blue_base),
                                View.OnClickListener {
                                    connectionStateListener?.invoke()
                                },
                                TopGoApplication.instance.getString(R.string.vpn_network_change_tips_btn)
                            )
                            spanBuilder.addLink(
                                resources.getColor(R.color.text_login_gray),
                                View.OnClickListener {
                                    clearNotifyInfos()
                                },
                                TopGoApplication.instance.getString(R.string.vpn_network_change_tips_ignore)
                            )
                            spanBuilder.into(binding.tvContent)
                        } else {
                            // device_register and device_apply get a single link that routes
                            // through NotifyClickListener with this item.
                            val spanBuilder = SpanTextBuilder.of(content)
                            spanBuilder.style = SpanStyle(1)
                            spanBuilder.addLink(
                                resources.getColor(R.color.blue_base),
                                NotifyClickListener(this, notifyInfo),
                                linkText
                            )
                            spanBuilder.into(binding.tvContent)
                        }
                    }
                }

                else -> {
                    // Any other type is a plain notice: a 32 dp icon also constrained to the
                    // parent bottom, and the content set as plain text with no link handling.
                    binding.layoutNotify.setBackgroundResource(R.drawable.bg_e8f3ff_radius8)
                    val textColor = Color.parseColor("#165DFF")
                    binding.tvContent.setTextColor(textColor)

                    layoutParams.width = DensityUtils.dp2px(context, 32f)
                    layoutParams.height = DensityUtils.dp2px(context, 32f)
                    layoutParams.bottomToBottom = LayoutParams.PARENT_ID
                    binding.tvContent.text = notifyInfo.content
                    binding.ivStatus.setImageResource(R.drawable.ic_home_notification)
                }

            }
            // Assigning the params back applies the size and constraint changes made above.
            binding.ivStatus.layoutParams = layoutParams
            binding.ivStatus.visibility = View.VISIBLE
            binding.tvContent.visibility = View.VISIBLE
            // The action button shows only for a non-empty linkTitle. Its text is set only when
            // the title is non-null, so a null title leaves the previous text on the hidden
            // button.
            binding.tvPerform.visibility =
                if (notifyInfo.linkTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.layoutBanner.visibility = View.GONE
            notifyInfo.linkTitle?.let {
                binding.tvPerform.text = it
            }
            binding.tvPerform.setOnClickListener(NotifyClickListener(this, notifyInfo))
        } else {
            SdkUtils.bracketTag(tag)
            // With no notifications, the row is cleared and the banner shown. showWifiCertBanner
            // may then replace the banner with the certificate prompt.
            binding.layoutNotify.setBackgroundResource(0)
            binding.ivStatus.visibility = View.GONE
            binding.tvContent.visibility = View.GONE
            binding.tvPerform.visibility = View.GONE
            binding.layoutBanner.visibility = View.VISIBLE
            showWifiCertBanner()
        }
    }

    /**
     * Shows the certificate prompt only when all of these hold: the guest Wi-Fi setting has an
     * employee entry with status 0 that supports "eap-tls"; there is no notification; the
     * certificate is neither configured nor connected; a pk12 value exists; and a first cloud SSID
     * is named. The device must also not already be on that SSID.
     */
    fun showWifiCertBanner() {
        val wifiSetting = AppConfig.getInstance().getObject(
            "guest_wifi_setting",
            null,
        ) as? WifiSettingBean
        val wifi = wifiSetting?.employeeSetting
        if (wifi == null || wifi.status != 0 || wifi.supportAuthTypes.orEmpty().contains("eap-tls").not()) {
            return
        }

        val configSuccess = certRequestSp.isConfigSuccess()
        val connectSuccess = try {
            // A failed read of the connect flag is logged and treated as not connected, which
            // still allows the prompt.
            certRequestSp.preferences.getBoolean(certRequestSp.connectSuccessKey, false)
        } catch (e: Exception) {
            SdkUtils.logError(certRequestSp.logTag, "failed to get cert config success", e)
            false
        }
        val pk12Key = certRequestSp.getPk12()

            val hasNotifyInfo = !notifyInfos.isNullOrEmpty()
            val isConfiguringOrConnected =
                configSuccess || connectSuccess
            val canRequestCert =
                !hasNotifyInfo && !isConfiguringOrConnected && !TextUtils.isEmpty(pk12Key)
            if (!canRequestCert) return

            // Only the first entry of the cloud SSID list is checked; a null entry or an empty
            // name ends the method.
            var ssid: String? = ""
            val cloudSsidList = wifi.ssidList
            if (!cloudSsidList.isNullOrEmpty()) {
                ssid = cloudSsidList[0]?.name
            }

            if (ssid.isNullOrEmpty()) return

            // The current-network check runs only when the context is an Activity with fine
            // location permission. Otherwise it is skipped and the prompt is shown.
            if (context is Activity) {
                val hasPermission = AppSupport.hasPermission(
                    context as Activity,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
                // True when the location permission is missing, which skips the connection check.
                val curWifiTag = hasPermission.not()
                if (!curWifiTag) {
                    val wifiManager = TopGoApplication.instance.applicationContext
                        .getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val connectivityManager = TopGoApplication.instance.applicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val connectSuccess = ToastUtils.isWifiConnected(
                        wifiManager,
                        connectivityManager,
                        ssid,
                    )
                    // Already on the configured SSID, so the banner set by updateNotifyInfos
                    // stays.
                    if (connectSuccess) return
                }
            }

        // show wifi cert config banner
        binding.layoutBanner.visibility = View.GONE
        // The prompt reuses the notification row with a white background, a Wi-Fi icon, and the
        // configure button.
        binding.layoutNotify.setBackgroundResource(R.drawable.bg_white_radius8)
        binding.ivStatus.visibility = View.VISIBLE
        binding.tvContent.visibility = View.VISIBLE
        binding.tvContent.setTextColor(resources.getColor(R.color.text_title_black))
        binding.tvDesc.visibility = View.GONE
        binding.tvPerform.visibility = View.VISIBLE
        binding.ivStatus.setImageResource(R.drawable.ic_home_wifi_logo)
        binding.tvContent.text =
            TopGoApplication.instance.getString(R.string.wifi_home_banner_content)
        binding.tvPerform.text =
            TopGoApplication.instance.getString(R.string.wifi_cert_config)
        // Tapping calls the install listener with a null argument; nothing happens if no listener
        // was set.
        binding.tvPerform.setOnClickListener {
            installCertListener?.onResult(
                null,
            )
        }
    }

    /**
     * The listener stored here is called only by the certificate prompt's button.
     */
    fun setOnInstallCertListener(listener: ValueCallback<Any?>) {
        installCertListener = listener
    }

    /**
     * The listener stored here runs after a VPN notice built in showZtnaNotice is closed.
     */
    fun setOnZtnaReconnectListener(listener: () -> Unit) {
        ztnaReconnectListener = listener
    }

    companion object {
        /** Read by the R8 helpers (ServiceFactory, CallbackDispatcher) as the class's static-init marker. */
        @JvmField
        val defaultFlag = 0
    }
}
