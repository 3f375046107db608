// Stand-in for the chart library's PieDataSet (MPAndroidChart, not served): only the members the
// app calls.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.PercentFormatter

class PieDataSet(val entries: List<PieEntry>, val label: String) {
    enum class ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    /** Slice colours, used in turn. */
    var colors: List<Int> = listOf(0xFF8ED5E9.toInt())
    /** Value text colours, used in turn. */
    internal var valueColors: List<Int> = listOf(0xFF000000.toInt())
    /** Value text size in dp. */
    var valueTextSize = 12f
    var valueFormatter: PercentFormatter? = null

    fun setValueTextColors(colors: List<Int>) {
        valueColors = colors
    }

    // Selection, spacing, value line and placement settings: the stand-in draws no gaps, no
    // selection and no value lines, and always draws values beside their slice.
    fun setSelectionShift(shift: Float) {}
    fun setSliceSpace(space: Float) {}
    fun setUsingSliceColorAsValueLineColor(enabled: Boolean) {}
    fun setValueLinePart1Length(length: Float) {}
    fun setValueLinePart2Length(length: Float) {}
    fun setXValuePosition(position: ValuePosition) {}
    fun setYValuePosition(position: ValuePosition) {}
}
