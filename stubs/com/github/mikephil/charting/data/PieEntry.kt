// Stand-in for the chart library's PieEntry (MPAndroidChart, not served): one slice value and its label.
package com.github.mikephil.charting.data

class PieEntry(val value: Float, val label: String)
