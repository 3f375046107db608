package app.timer.model

/**
 * 专注时间报表列表中的每一项
 */
data class FocusTimeReport(val taskName: String, val focusTime: Long, val percent: Int)
