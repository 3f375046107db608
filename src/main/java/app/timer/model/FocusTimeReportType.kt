package app.timer.model

/**
 * 专注时间分析报表，根据时间可以分为:
 * 1. 按天统计
 * 2. 按周统计
 * 3. 按月统计
 */
enum class FocusTimeReportType {

    /**
     * One value per grouping period of the focus time report.
     */
    Day, Week, Month

}
