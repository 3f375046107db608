/*
 * Shows six summary figures in two rows, with the second row expanding and collapsing through an
 * animated click on an indicator. onMeasure records the second row's natural height on every
 * measure pass. A single reused ValueAnimator scales that row's height between zero and the
 * recorded height while rotating the indicator by up to 180 degrees. The expanded flag decides
 * which direction the next click plays.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.databinding.OverviewBinding
import app.timer.model.FocusTimeBrief
import app.timer.model.ReportMetric
import app.util.AppHelper
import com.AT.PomodoroTimer.timer.R

class OverviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val binding = OverviewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Starts collapsed, so the first click that animates expands the row.
     */
    private var expanded = false
    /**
     * Negative until the first measure pass; a click that arrives while it is not positive is
     * spent reading the height instead of animating.
     */
    private var lineTwoHeight = -1

    private var animator: ValueAnimator? = null

    init {

        binding.collapseIndicator.setOnClickListener {
            if (lineTwoHeight <= 0) {
                // 还没有有效高度时只记录测量出的高度
                lineTwoHeight = binding.overviewLineTwo.measuredHeight
                return@setOnClickListener
            }

            if (expanded) {
                collapse()
            } else {
                expand()
            }
            // Flipped only after an animation has started, so clicks skipped for lack of a height
            // leave the state unchanged.
            expanded = !expanded
        }
    }

    /**
     * Creates the animator on first use and caches it, so expand and collapse drive the same
     * instance and reverse plays it from fraction 1 back to 0. Each frame sets the row's height to
     * the recorded height times the fraction, so 120 px at 0.5 gives 60 px, and sets the
     * indicator's rotation to 180 times the fraction.
     */
    private fun getAnimator(): ValueAnimator {
        return animator ?: ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = LinearInterpolator()
            addUpdateListener {
                binding.overviewLineTwo.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (lineTwoHeight * it.animatedFraction).toInt())
                // Visibility is forced on every frame so a hidden row can still grow; at fraction
                // 0 it stays visible with zero height.
                binding.overviewLineTwo.visibility = View.VISIBLE
                binding.collapseIndicator.rotation = (180 * it.animatedFraction)
            }
        }.also { animator = it }
    }

    private fun collapse() {
        getAnimator().reverse()
    }

    private fun expand() {
        getAnimator().start()
    }

    /**
     * Each metric writes to its own fixed slot from 0 to 5, with times formatted as durations and
     * counts as plain numbers. A slot whose metric is missing from the list keeps its previous
     * text, and when a metric appears twice the later entry wins.
     */
    fun bindBriefs(focusTimeBriefs: List<FocusTimeBrief>) {
        for (brief in focusTimeBriefs) {
            when (brief.type) {
                ReportMetric.TotalFocusTimeAll -> {
                    binding.overviewName0.setText(R.string.total_focus_time)
                    binding.overviewTime0.text = AppHelper.formatShortDuration(brief.value)
                }
                ReportMetric.TotalFocusTimeThisWeek -> {
                    binding.overviewName1.setText(R.string.focus_time_this_week)
                    binding.overviewTime1.text = AppHelper.formatShortDuration(brief.value)
                }
                ReportMetric.TotalFocusTimeToday -> {
                    binding.overviewName2.setText(R.string.focus_time_of_today)
                    binding.overviewTime2.text = AppHelper.formatShortDuration(brief.value)
                }
                ReportMetric.CompletedTaskCountAll -> {
                    binding.overviewName3.setText(R.string.total_completed_tasks)
                    binding.overviewTime3.text = brief.value.toString()
                }
                ReportMetric.CompletedTaskCountThisWeek -> {
                    binding.overviewName4.setText(R.string.completed_tasks_this_week)
                    binding.overviewTime4.text = brief.value.toString()
                }
                ReportMetric.CompletedTaskCountToday -> {
                    binding.overviewName5.setText(R.string.completed_tasks_today)
                    binding.overviewTime5.text = brief.value.toString()
                }
            }
        }
    }

    /**
     * Measures the second row with an AT_MOST height of Int.MAX_VALUE shr 2, which fits the size
     * bits of a MeasureSpec. The row therefore reports its natural height whatever shrunken layout
     * params the animator has set. This runs before the parent measure, so the animation always
     * targets the full height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lineTwoHeightSpec = MeasureSpec.makeMeasureSpec(
            Int.MAX_VALUE shr 2,
            MeasureSpec.AT_MOST
        )
        binding.overviewLineTwo.measure(widthMeasureSpec, lineTwoHeightSpec)

        lineTwoHeight = binding.overviewLineTwo.measuredHeight

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
