// Stand-in for the chart library's Description (MPAndroidChart, not served): holds the text only.
package com.github.mikephil.charting.components

class Description {
    var text: String = ""
}
