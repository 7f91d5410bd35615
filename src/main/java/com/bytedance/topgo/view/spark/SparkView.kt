/*
 * A plain line chart (a sparkline) over the points of a SparkAdapter: x spread over the width,
 * y scaled between the smallest and largest value (the larger y the higher the point). The home
 * VPN card draws its traffic samples with it. The spark chart library the code names is not
 * served, so this is the app's own small view; setSparkAnimator only accepts the "no animation"
 * choice the card makes.
 */
package com.bytedance.topgo.view.spark

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class SparkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Animates the path on data changes; the app only ever sets none. */
    fun interface SparkAnimator {
        fun animate(view: SparkView)
    }

    private var adapter: SparkAdapter? = null
    private var sparkAnimator: SparkAnimator? = null
    private val path = Path()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.parseColor("#FFE6E8EB")
    }

    fun setAdapter(adapter: SparkAdapter?) {
        this.adapter?.detach(this)
        this.adapter = adapter
        adapter?.attach(this)
        onDataChanged()
    }

    fun getAdapter(): SparkAdapter? = adapter

    fun setSparkAnimator(animator: SparkAnimator?) {
        sparkAnimator = animator
    }

    fun setLineColor(color: Int) {
        linePaint.color = color
        invalidate()
    }

    fun getLineColor(): Int = linePaint.color

    internal fun onDataChanged() {
        buildPath()
        sparkAnimator?.animate(this) ?: invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        buildPath()
    }

    private fun buildPath() {
        path.reset()
        val a = adapter ?: return
        val count = a.getCount()
        if (count < 2 || width == 0 || height == 0) return
        val pad = linePaint.strokeWidth
        var minX = Float.MAX_VALUE; var maxX = -Float.MAX_VALUE
        // Heights are drawn from 0 up, so the baseline is 0 unless values go below it.
        var minY = 0f; var maxY = -Float.MAX_VALUE
        for (i in 0 until count) {
            val x = a.getX(i); val y = a.getY(i)
            minX = minOf(minX, x); maxX = maxOf(maxX, x)
            minY = minOf(minY, y); maxY = maxOf(maxY, y)
        }
        val spanX = if (maxX > minX) maxX - minX else 1f
        val spanY = if (maxY > minY) maxY - minY else 1f
        val w = width - 2 * pad
        val h = height - 2 * pad
        for (i in 0 until count) {
            val px = pad + (a.getX(i) - minX) / spanX * w
            // A flat series lies on the bottom line.
            val py = pad + h - (if (maxY > minY) (a.getY(i) - minY) / spanY * h else 0f)
            if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, linePaint)
    }
}
