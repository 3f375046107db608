// Stand-in for the chart library's Legend (MPAndroidChart, not served); the stand-in chart draws no legend.
package com.github.mikephil.charting.components

class Legend {
    var isEnabled = true
}
