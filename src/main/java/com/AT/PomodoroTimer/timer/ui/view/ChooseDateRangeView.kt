/*
 * Shows a day, week or month range as text; a radio group changes its kind and previous and next
 * buttons step through it. Every change goes through changeRange, which asks
 * TaskReportViewModel.rangeOf for the new ends, redraws the text and only then tells the listener.
 * The starting range is drawn in init but never reported.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.databinding.DateRangeBinding
import app.timer.model.FocusTimeReportType
import app.viewmodel.TaskReportViewModel
import com.AT.PomodoroTimer.timer.R

/**
 * Picks a day, week or month and steps back and forth through them; starts on today.
 */
class ChooseDateRangeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface DateRangeChangedListener {
        fun onDateRangeChanged(type: FocusTimeReportType, startMillis: Long, endMillis: Long)
    }

    private val binding = DateRangeBinding.inflate(LayoutInflater.from(context), this, true)
    private var listener: DateRangeChangedListener? = null
    private var type = FocusTimeReportType.Day
    /**
     * Declared after type because its initializer reads type; first and second are the ends that
     * are shown and reported.
     */
    private var range = TaskReportViewModel.rangeOf(type, System.currentTimeMillis())

    init {
        showRange()
        binding.timeDurationRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            type = when (checkedId) {
                R.id.week_radio_button -> FocusTimeReportType.Week
                R.id.month_radio_button -> FocusTimeReportType.Month
                else -> FocusTimeReportType.Day
            }
            // Changing the kind recomputes from the current time, not from the range being viewed.
            changeRange(System.currentTimeMillis())
        }
        // Back passes one millisecond before the current start and forward passes the current end
        // itself, so each asks rangeOf about the moment at that end.
        binding.preButton.setOnClickListener { changeRange(range.first - 1) }
        binding.nextButton.setOnClickListener { changeRange(range.second) }
    }

    fun setDateRangeChangedListener(listener: DateRangeChangedListener) {
        this.listener = listener
    }

    private fun changeRange(millis: Long) {
        range = TaskReportViewModel.rangeOf(type, millis)
        showRange()
        listener?.onDateRangeChanged(type, range.first, range.second)
    }

    private fun showRange() {
        var flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        // For months the day number is dropped, so only month and year are shown.
        if (type == FocusTimeReportType.Month) flags = flags or DateUtils.FORMAT_NO_MONTH_DAY
        binding.dateRangeTextView.text = DateUtils.formatDateRange(context, range.first, range.second, flags)
    }
}
