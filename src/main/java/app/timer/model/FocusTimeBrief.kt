package app.timer.model

/**
 * timeOrCount is a focus time or a task count, depending on focusTimeBriefType.
 */
data class FocusTimeBrief(val focusTimeBriefType: ReportMetric, val timeOrCount: Long)
