// Stand-in for the chart library's PieData (MPAndroidChart, not served): the one data set of a pie.
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet)
