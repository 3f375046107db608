// Stand-in for the chart library's PieChart (MPAndroidChart, not served): draws the slices of its
// data with labels and values beside them, the hole and the centre text; only the members the app calls.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val legend = Legend()
    private var pieData: PieData? = null
    private var center: CharSequence = ""
    internal var percentValues = false
    /** Percent of the pie's radius. */
    var holeRadius = 50f

    private var holeColor = Color.WHITE
    private val density = resources.displayMetrics.density
    private val slicePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 12 * density }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 10 * density }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val oval = RectF()

    fun setCenterText(text: CharSequence) {
        center = text
        invalidate()
    }

    fun setCenterTextSize(sizeDp: Float) {
        centerPaint.textSize = sizeDp * density
    }

    fun setCenterTextColor(color: Int) {
        centerPaint.color = color
    }

    fun setEntryLabelTextSize(sizeDp: Float) {
        labelPaint.textSize = sizeDp * density
    }

    fun setEntryLabelColor(color: Int) {
        labelPaint.color = color
    }

    fun setHoleColor(color: Int) {
        holeColor = color
    }

    fun setUsePercentValues(enabled: Boolean) {
        percentValues = enabled
    }

    fun setData(data: PieData) {
        pieData = data
    }

    // The stand-in has no touch handling, transparent ring or description.
    fun setTouchEnabled(enabled: Boolean) {}
    fun setTransparentCircleRadius(percent: Float) {}
    fun setDescription(description: Description) {}

    override fun onDraw(canvas: Canvas) {
        // With no data this stub draws nothing, whereas the library's chart draws its no-data
        // text.
        val set = pieData?.dataSet ?: return
        val total = set.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        val cx = width / 2f
        val cy = height / 2f
        // Room for the labels outside the slices.
        val radius = min(width, height) / 2f * 0.6f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        valuePaint.textSize = set.valueTextSize * density
        var angle = 270f
        set.entries.forEachIndexed { i, entry ->
            val sweep = entry.value / total * 360f
            slicePaint.color = set.colors[i % set.colors.size]
            canvas.drawArc(oval, angle, sweep, true, slicePaint)
            val mid = Math.toRadians((angle + sweep / 2).toDouble())
            val x = cx + radius * 1.3f * cos(mid).toFloat()
            val y = cy + radius * 1.3f * sin(mid).toFloat()
            val value = if (percentValues) entry.value / total * 100f else entry.value
            valuePaint.color = set.valueColors[i % set.valueColors.size]
            canvas.drawText(set.valueFormatter?.getFormattedValue(value) ?: value.toString(), x, y, valuePaint)
            canvas.drawText(entry.label, x, y + labelPaint.textSize, labelPaint)
            angle += sweep
        }
        slicePaint.color = holeColor
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slicePaint)
        // This is one drawText call, so line breaks in the centre text are not laid out as
        // separate lines, unlike the library, which lays the centre text out over several lines.
        canvas.drawText(center.toString(), cx, cy + centerPaint.textSize / 3, centerPaint)
    }
}
