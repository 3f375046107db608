package app.timer.model

/**
 * value is a focus time or a task count, depending on type.
 */
data class FocusTimeBrief(val type: ReportMetric, val value: Long)
