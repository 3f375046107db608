/*
 * Focus time and completed task count, each for all time, this week, or today.
 */
package app.timer.model

/**
 * 报表中需要展示的指标
 */
enum class ReportMetric {
    TotalFocusTimeAll,
    TotalFocusTimeThisWeek,
    TotalFocusTimeToday,
    CompletedTaskCountAll,
    CompletedTaskCountThisWeek,
    CompletedTaskCountToday

}
