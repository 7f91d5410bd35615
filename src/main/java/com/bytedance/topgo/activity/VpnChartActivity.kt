/*
 * The VPN chart screen: the node delays the VPN recorded (VpnChartEventKV's "delay_event_queue",
 * one {delay, time} per probe) or the traffic rates the VPN reports while this screen is open
 * (VpnStatusEvent). The tabs switch the series (VpnChartClickListener 0 and 1, the back button
 * 2); touching a point shows its value (VpnChartPointListener 0 for delays, 1 for traffic).
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.view.VpnChartView
import com.google.gson.JsonParser
import com.volcengine.corplink.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.SdkUtils
import unnamed.LayoutTitlebarBinding
import unnamed.VpnChartClickListener
import unnamed.VpnChartEventKV
import unnamed.VpnChartPointListener
import unnamed.VpnStatusEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps two series for one chart: delay probes read once from storage in onCreate, and traffic
 * rates collected from VpnStatusEvent while the activity is registered on the EventBus (onCreate
 * to onDestroy). showSeries picks the series to draw, marks its tab and swaps the point listener.
 * onVpnStatus appends rates but redraws only while the traffic series is shown. The point handlers
 * use the touched point's id as an index into those same lists.
 */
class VpnChartActivity : BaseActivity() {
    private lateinit var chartView: VpnChartView
    private lateinit var valueText: TextView
    private lateinit var delayTab: TextView
    private lateinit var trafficTab: TextView

    /** Delay probes, oldest first: (time ms, delay ms). */
    private var delays: List<Pair<Long, Long>> = emptyList()

    /** Rates seen while open, oldest first: (download, upload) in bytes per second. */
    private val traffic = ArrayList<Pair<Double, Double>>()
    /**
     * Which series is drawn; onVpnStatus reads it to decide whether a new rate redraws the chart.
     */
    private var showingTraffic = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LayoutInflater.from(this).inflate(R.layout.activity_vpn_chart, null, false)
        setContentView(root)
        val titleBar = LayoutTitlebarBinding.bind(root.findViewById(R.id.layout_titlebar))
        titleBar.title.text = getString(R.string.vpn_chart_title)
        titleBar.ivBack.setOnClickListener(VpnChartClickListener(this, 2))
        chartView = root.findViewById(R.id.chart_view)
        valueText = root.findViewById(R.id.tv_chart_value)
        delayTab = root.findViewById(R.id.tv_tab_delay)
        trafficTab = root.findViewById(R.id.tv_tab_traffic)
        delayTab.setOnClickListener(VpnChartClickListener(this, 0))
        trafficTab.setOnClickListener(VpnChartClickListener(this, 1))
        delays = loadDelays()
        showSeries(false)
        // Registered last, after every lateinit view is set, because onVpnStatus touches chartView
        // and valueText.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnStatus(event: VpnStatusEvent) {
        if (!event.connected) return
        traffic.add(event.downloadBytes to event.uploadBytes)
        // Keeps at most MAX_POINTS rates: the 121st event drops the oldest, so the list stays at
        // 120.
        if (traffic.size > MAX_POINTS) traffic.removeAt(0)
        if (showingTraffic) {
            // Rates are collected on either tab, but the chart redraws only on the traffic tab,
            // and only download rates are plotted.
            chartView.setValues(traffic.map { it.first.toFloat() })
            // The first rate replaces the empty-series message that showSeries set.
            if (traffic.size == 1) valueText.text = ""
        }
    }

    /**
     * Reads the stored JSON array of {time, delay} objects into (time, delay) pairs in stored
     * order. A missing or empty string gives no points. Any malformed entry fails the whole parse,
     * which is logged and also gives no points.
     */
    private fun loadDelays(): List<Pair<Long, Long>> {
        val json = VpnChartEventKV().kv.decodeString("delay_event_queue", "")
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            JsonParser.parseString(json).asJsonArray.map {
                val event = it.asJsonObject
                event.get("time").asLong to event.get("delay").asLong
            }
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "delay queue unreadable", e)
            emptyList()
        }
    }

    private fun showSeries(traffic: Boolean) {
        showingTraffic = traffic
        delayTab.isSelected = !traffic
        trafficTab.isSelected = traffic
        delayTab.setTextColor(getColor(if (traffic) R.color.text_title_black else R.color.blue_base))
        trafficTab.setTextColor(getColor(if (traffic) R.color.blue_base else R.color.text_title_black))
        // The point listener is swapped along with the series, so a touch is resolved against the
        // list now drawn.
        chartView.pointListener = VpnChartPointListener(this, if (traffic) 1 else 0)
        val values = if (traffic) this.traffic.map { it.first.toFloat() } else delays.map { it.second.toFloat() }
        chartView.setValues(values)
        // Shows the empty message only when the chosen series has no points; otherwise it clears
        // any point value left from the other series.
        valueText.text = getString(R.string.vpn_chart_empty).takeIf { values.isEmpty() } ?: ""
    }

    companion object {
        private const val TAG = "VpnChartActivity"
        private const val MAX_POINTS = 120

        @JvmStatic
        fun onPrimaryClick(activity: VpnChartActivity, view: View?) = activity.showSeries(false)

        @JvmStatic
        fun onSecondaryClick(activity: VpnChartActivity, view: View?) = activity.showSeries(true)

        @JvmStatic
        fun onDefaultClick(activity: VpnChartActivity, view: View?) = activity.finish()

        @JvmStatic
        fun handleChartPointPrimary(activity: VpnChartActivity, x: Float, y: Float, id: Any?) {
            // id is taken as an index into delays; a non-Int id or an index past the end shows
            // nothing. time is epoch milliseconds, shown as local HH:mm:ss.
            val (time, delay) = activity.delays.getOrNull(id as? Int ?: return) ?: return
            val clock = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(time))
            activity.valueText.text = activity.getString(R.string.vpn_chart_delay_point, clock, delay.toInt())
        }

        @JvmStatic
        fun handleChartPointSecondary(activity: VpnChartActivity, x: Float, y: Float, id: Any?) {
            // Rates are divided by 1024 before formatting, so 2048.0 shows as 2.0. A non-Int or
            // out-of-range index shows nothing.
            val (down, up) = activity.traffic.getOrNull(id as? Int ?: return) ?: return
            activity.valueText.text = activity.getString(R.string.vpn_chart_traffic_point, down / 1024, up / 1024)
        }
    }
}
