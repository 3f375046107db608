/*
 * Loads focus-time statistics from the report repository on the IO dispatcher and publishes them
 * as LiveData for screens to observe. loadTaskOverview builds six briefs: focus time and
 * completed-task counts, each for all time, this week and today. loadTaskTimeReports turns a
 * report type into a range through rangeOf and hands it to loadFocusTimeReports, which computes
 * per-task shares. addTaskReport inserts a row and passes its id back. Each load assigns its
 * LiveData after the IO work returns, so when loads overlap, the one that finishes last sets the
 * value.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.repository.TaskReportRepository
import app.timer.model.FocusTimeBrief
import app.timer.model.FocusTimeReport
import app.timer.model.FocusTimeReportType
import app.timer.model.ReportMetric
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import kotlin.math.roundToInt

class TaskReportViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The DAO comes from taskRecordDao, which returns a ReportDao, on the process-wide database
     * instance.
     */
    private val repository = TaskReportRepository(BFRoomDatabase.getDatabase(application).taskRecordDao())

    private val summaries = MutableLiveData<List<FocusTimeBrief>>()
    private val reports = MutableLiveData<List<FocusTimeReport>>()

    val taskSummaries: LiveData<List<FocusTimeBrief>>
        get() = summaries

    val focusTimeReports: LiveData<List<FocusTimeReport>>
        get() = reports

    fun loadTaskOverview() {
        viewModelScope.launch {
            // The assignment runs after withContext returns, back on viewModelScope's main
            // dispatcher, so setting value directly is allowed there.
            summaries.value = withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis()
                // Both ranges come from the same now, so the week and day bounds refer to one
                // instant.
                val (weekStart, weekEnd) = rangeOf(FocusTimeReportType.Week, now)
                val (dayStart, dayEnd) = rangeOf(FocusTimeReportType.Day, now)
                listOf(
                    FocusTimeBrief(ReportMetric.TotalFocusTimeAll, repository.getTotalTime()),
                    FocusTimeBrief(ReportMetric.TotalFocusTimeThisWeek, repository.getDurationBetween(weekStart, weekEnd)),
                    FocusTimeBrief(ReportMetric.TotalFocusTimeToday, repository.getDurationBetween(dayStart, dayEnd)),
                    FocusTimeBrief(ReportMetric.CompletedTaskCountAll, repository.getTaskCount()),
                    FocusTimeBrief(ReportMetric.CompletedTaskCountThisWeek, repository.countTasksBetween(weekStart, weekEnd)),
                    FocusTimeBrief(ReportMetric.CompletedTaskCountToday, repository.countTasksBetween(dayStart, dayEnd))
                )
            }
        }
    }

    fun loadTaskTimeReports(type: FocusTimeReportType) {
        val (from, to) = rangeOf(type, System.currentTimeMillis())
        loadFocusTimeReports(from, to)
    }

    /**
     * Per-task totals of the range, largest first, each with its percent of the range's total.
     */
    fun loadFocusTimeReports(from: Long, to: Long) {
        viewModelScope.launch {
            reports.value = withContext(Dispatchers.IO) {
                val totals = repository.getReportsBetween(from, to)
                val sum = totals.sumOf { it.totalTime }
                // Example: totals 30 and 10 give sum 40 and percents 75 and 25. The sum is raised
                // to at least 1 so an empty or all-zero result divides by 1 instead of 0, which
                // would give NaN and make roundToInt throw. Rounding can leave the total off 100;
                // three equal tasks give 33 each.
                totals.map { FocusTimeReport(it.taskName, it.totalTime, (it.totalTime * 100f / sum.coerceAtLeast(1)).roundToInt()) }
            }
        }
    }

    /**
     * Stores a report of the finished work phase; the callback gets the new row id.
     */
    fun addTaskReport(task: Task, callback: (Long) -> Unit) {
        viewModelScope.launch {
            // The insert runs on IO and the callback is then invoked on the main side with the new
            // row id.
            callback(withContext(Dispatchers.IO) { repository.insertTask(task) })
        }
    }

    companion object {
        /**
         * The day, week or month holding the given time, as start and end of the next one in
         * epoch milliseconds.
         */
        fun rangeOf(type: FocusTimeReportType, millis: Long): Pair<Long, Long> {
            // The calendar uses the default time zone and locale, so day boundaries and the first
            // day of the week follow the device settings.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = millis
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val field = when (type) {
                FocusTimeReportType.Day -> Calendar.DAY_OF_MONTH
                FocusTimeReportType.Week -> {
                    // Days back to the locale's first day of the week; for example, a Wednesday
                    // (4) with a Sunday start (1) gives (4 - 1 + 7) % 7 = 3, and a Sunday (1) with
                    // a Monday start (2) gives 6.
                    val days = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.firstDayOfWeek + 7) % 7
                    calendar.add(Calendar.DAY_OF_MONTH, -days)
                    Calendar.WEEK_OF_YEAR
                }
                FocusTimeReportType.Month -> {
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    Calendar.MONTH
                }
            }
            val start = calendar.timeInMillis
            // The end is one unit after the start and is exclusive; for a month, a time on Jan 31
            // becomes Feb 1 00:00.
            calendar.add(field, 1)
            return start to calendar.timeInMillis
        }
    }
}
