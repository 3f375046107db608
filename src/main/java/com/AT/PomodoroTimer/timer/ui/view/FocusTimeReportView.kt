/*
 * Shows a per-task breakdown of focus time either as a pie chart or as a list of progress bars,
 * picking the mode from the persisted AppSettings.isPieChart flag that the switch button flips.
 * The owner registers a date range listener, which receives every range change from the embedded
 * ChooseDateRangeView, then passes the resulting reports to showFocusTimes. That method feeds the
 * same list to both the pie data and the list adapter. Both renderings take colors by index from
 * getChartColors, so a task's slice and its bar share a color.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TaskProgressItemBinding
import app.databinding.TaskTimeReportBinding
import app.timer.model.FocusTimeReport
import app.timer.model.FocusTimeReportType
import app.prefs.AppSettings
import app.util.AppHelper
import app.util.EventLogger
import com.AT.PomodoroTimer.timer.R
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter

class FocusTimeReportView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    
    /**
     * Inflated with attachToRoot true, so the report layout becomes a child of this FrameLayout
     * and its views exist before init runs.
     */
    private val binding = TaskTimeReportBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds the list-mode rows; showFocusTimes feeds it even while the pie is shown, so switching
     * modes needs no reload.
     */
    private val adapter = TaskTimeAdapter(context)

    private var focusTimeTypeListener: ((FocusTimeReportType) -> Unit)? = null
    private var dateRangeListener: ChooseDateRangeView.DateRangeChangedListener? = null
    init {

        // The inner listener is set once here and forwards to dateRangeListener, so the outer
        // listener can be assigned or replaced later; changes made before one is set are dropped
        // by the safe call.
        binding.chooseDateRangeView.setDateRangeChangedListener(object: ChooseDateRangeView.DateRangeChangedListener{
            override fun onDateRangeChanged(
                focusTimeType: FocusTimeReportType,
                startTimestamp: Long,
                endTimestamp: Long
            ) {
                dateRangeListener?.onDateRangeChanged(focusTimeType,startTimestamp,endTimestamp)
            }

        })
        // Applies the saved mode before any data arrives, so only one of the chart and the list is
        // visible from the start.
        updateViewMode()
        binding.visionSwitchPressEffectView.setOnClickListener {
            // The flag is read again right after being flipped, so the visible view, the icon and
            // the logged event all follow the new value.
            AppSettings.isPieChart = !AppSettings.isPieChart
            updateViewMode()
            if (AppSettings.isPieChart) {
                EventLogger.logEvent("s_pie_chart")
            } else {
                EventLogger.logEvent("s_bar_chart")
            }
        }

        binding.taskTimeRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.taskTimeRecyclerView.adapter = adapter


        val chart = binding.taskTimePieChart
        chart.setCenterTextSize(20f)
        chart.setCenterTextColor(AppHelper.getTextMainColor(context))

        val legend = chart.legend
        legend.isEnabled = false
        // The chart is display-only: no legend, no transparent ring, touch off, and values shown
        // as percentages of the total rather than raw times.
        chart.setTransparentCircleRadius(0.0f)
        chart.setTouchEnabled(false)
        chart.setUsePercentValues(true)
        val description = Description()
        description.text = ""
        chart.setDescription(description)
        chart.setEntryLabelTextSize(16f)
        // Widens the hole by 24 over the library's default radius, leaving room for the total time
        // drawn as center text.
        chart.holeRadius = chart.holeRadius + 24
        chart.setHoleColor(AppHelper.getSurfaceColor(context))
    }
    private fun updateViewMode() {
        binding.visionSwitchImageView.setImageResource(if (AppSettings.isPieChart) R.drawable.ic_vector_pie_chart else R.drawable.ic_vector_bar_chart)
        if (AppSettings.isPieChart) {
            binding.taskTimePieChart.visibility = View.VISIBLE
            binding.taskTimeRecyclerView.visibility = View.GONE

        } else {
            binding.taskTimePieChart.visibility = View.GONE
            binding.taskTimeRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Null and empty both count as no data: the adapter gets the same value, the existing pie data
     * is left untouched and the empty view is shown. With data, each report becomes one slice
     * valued by its focus time and labelled with the task name plus its formatted duration; times
     * of 30, 60 and 30 give slices of 25%, 50% and 25% and a center text of the formatted 120.
     */
    fun showFocusTimes(focusTimes: List<FocusTimeReport>?) {
        adapter.items = focusTimes
        val size = focusTimes?.size ?: 0
        if (size > 0) {
            binding.taskTimePieChart.visibility = View.VISIBLE

            val context = binding.taskTimePieChart.context
            val chartColors = getChartColors(context)
            val colors = mutableListOf<Int>()

            val entries = mutableListOf<PieEntry>()
            var time = 0L
            focusTimes?.forEachIndexed { index, report ->
                val color = chartColors[index % chartColors.size]
                colors.add(color)
                val entry = PieEntry(
                    report.focusTime.toFloat(),
                    report.taskName + "(${AppHelper.formatShortDuration(report.focusTime)})"
                )
                entries.add(entry)

                time += report.focusTime
            }
            // The center shows the summed focus time of all reports, not of any single task.
            binding.taskTimePieChart.setCenterText(AppHelper.formatShortDuration(time))

            val pieDataSet = PieDataSet(entries, "")
            pieDataSet.setValueLinePart1Length(0.25f)
            pieDataSet.setValueLinePart2Length(0.3f)
            // Value and label both sit outside the slice, joined to it by a two-part line colored
            // like the slice, and the value text uses the same colors so each percentage reads as
            // belonging to its slice.
            pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
            pieDataSet.setUsingSliceColorAsValueLineColor(true)
            pieDataSet.setSliceSpace(1f)
            pieDataSet.colors = colors
            pieDataSet.setValueTextColors(colors)
            pieDataSet.valueTextSize = 12f

            val data = PieData(pieDataSet)

            val pieChart = binding.taskTimePieChart
            pieChart.setEntryLabelColor(ContextCompat.getColor(pieChart.context,R.color.text_value))
            pieChart.setEntryLabelTextSize(12f)

            // Adds a percent sign to each value, pairing with setUsePercentValues from init.
            pieDataSet.valueFormatter = PercentFormatter(binding.taskTimePieChart)
            pieDataSet.setSelectionShift(60f)
            pieChart.setData(data)
            // Forces a redraw now that the new data is set.
            pieChart.invalidate()

        } else {
            binding.taskTimePieChart.visibility = View.GONE
        }
        binding.emptyView.visibility = if (size == 0) View.VISIBLE else View.GONE
        // Must run last: the branch above makes the pie visible whenever there is data, and this
        // restores whichever mode the setting selects; with no data the pie stays hidden.
        updateViewMode()
        if (size == 0) binding.taskTimePieChart.visibility = View.GONE
    }

    /**
     * Only stores the listener; forwarding happens through the wrapper registered in init.
     */
    fun setDateRangeChangedListener(dateRangeChangedListener: ChooseDateRangeView.DateRangeChangedListener) {
        this.dateRangeListener = dateRangeChangedListener
    }

    fun setFocusTimeTypeChangeListener(listener: (FocusTimeReportType) -> Unit) {
        focusTimeTypeListener = listener
    }

    /**
     * Binds one progress row per report; each row's percent goes to ProgressView.setProgress,
     * which expects a value from 0 to 100.
     */
    private class TaskTimeAdapter(context: Context) : RecyclerView.Adapter<TaskTimeAdapter.TaskTimeViewHolder>() {

        var items: List<FocusTimeReport>? = null
            set(value) {
                field = value
                // Every assignment rebinds all rows, since showFocusTimes replaces the list
                // wholesale.
                notifyDataSetChanged()
            }

        /**
         * The lazily built palette reads from the application context rather than from the view's
         * context.
         */
        private val appContext = context.applicationContext

        /**
         * Built on the first bind and kept for the adapter's lifetime, so the primary color is
         * read only once.
         */
        private val colors by lazy {
            getChartColors(appContext)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskTimeViewHolder {
            val itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_task_time, parent, false)
            return TaskTimeViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: TaskTimeViewHolder, position: Int) {
            // With no items the count is zero, so this return only guards the null case.
            val items = items ?: return
            val binding = holder.binding
            val context = holder.itemView.context

            val item = items[position]

            binding.taskNameTextView.text = item.taskName
            if (position == 0) {
                binding.progressView.setColors(colors[0], AppHelper.getTextSecondaryColor(context))
            } else {
                // Same index-modulo rule as the pie slices; for example, position 8 takes
                // colors[2].
                val color = colors[position % colors.size]
                binding.progressView.setColors(color, AppHelper.getTextSecondaryColor(context))
            }
            binding.progressView.setProgress(item.percent, AppHelper.formatShortDuration(item.focusTime))
        }

        override fun getItemCount() = items?.size ?: 0

        private class TaskTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val binding = TaskProgressItemBinding.bind(itemView)
        }
    }

    companion object {
        /**
         * Returns six colors: the theme's primary color first, then five fixed ones in a set
         * order. Callers index into it modulo its size, so this order decides which task gets
         * which color.
         */
        fun getChartColors(context: Context): List<Int> {
            val colors = arrayOf("#8ED5E9", "#F9D3AA", "#907AFF", "#FE9F7A", "#C99BB0")
            val chartColors = mutableListOf<Int>()
            chartColors.add(AppHelper.getColorPrimary(context))
            repeat(colors.size) {
                chartColors.add(Color.parseColor(colors[it]))
            }
            return chartColors
        }
    }
}
