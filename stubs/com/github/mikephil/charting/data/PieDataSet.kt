// Stand-in for the chart library's PieDataSet (MPAndroidChart, not served), with the shortened
// member names the app calls.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.PercentFormatter

class PieDataSet(val entries: List<PieEntry>, val label: String) {
    enum class ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    var colors: List<Int> = listOf(0xFF8ED5E9.toInt())
    var valueTextColors: List<Int> = listOf(0xFF000000.toInt())
    var valueTextSize = 12f
    var formatter: PercentFormatter? = null

    /** Slice colours, used in turn. */
    fun h0(colors: List<Int>) {
        this.colors = colors
    }

    /** Value text colours, used in turn. */
    fun i0(colors: List<Int>) {
        valueTextColors = colors
    }

    /** Value text size in dp. */
    fun j0(size: Float) {
        valueTextSize = size
    }

    fun n(formatter: PercentFormatter) {
        this.formatter = formatter
    }

    // Value line and placement settings: the stand-in always draws values beside their slice.
    fun p0(percent: Float) {}
    fun q0(width: Float) {}
    fun r0(enabled: Boolean) {}
    fun s0(length: Float) {}
    fun t0(length: Float) {}
    fun u0(position: ValuePosition) {}
    fun v0(position: ValuePosition) {}
}
