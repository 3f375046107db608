// Stand-in for the chart library's PercentFormatter (MPAndroidChart, not served).
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.charts.PieChart
import java.text.DecimalFormat

class PercentFormatter(private val chart: PieChart) {
    private val format = DecimalFormat("###,###,##0.0")

    fun getFormattedValue(value: Float): String =
        format.format(value) + if (chart.percentValues) " %" else ""
}
