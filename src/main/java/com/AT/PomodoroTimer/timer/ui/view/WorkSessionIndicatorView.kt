/*
 * Draws a horizontal row of work-session markers, one per session, inside a RecyclerView that the
 * constructor builds and adds. updateProgress sets how many markers there are and which one is
 * active, and setWorkSessionRunning sets whether that active session is under way. Each call
 * rebinds the whole list. Markers before the active index take the theme's primary color. The
 * active marker takes that color at half opacity only while running. All other markers take the
 * undone color.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.ThemeManager

import com.AT.PomodoroTimer.timer.R

class WorkSessionIndicatorView : FrameLayout {
    private val adapter = IndicatorAdapter()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        val rv = RecyclerView(context)

        // The outer LayoutParams copies the wrap_content size from the inner one, so the list
        // sizes itself to its markers inside this frame.
        val layoutParams = LayoutParams(
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        rv.setLayoutParams(layoutParams)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv.setLayoutManager(layoutManager)
        rv.setAdapter(adapter)
        addView(rv)
    }

    /**
     * activeIndex starts at zero. With activeIndex 2 and sessionCount 4, markers 0 and 1 are done,
     * marker 2 is current and marker 3 is undone. An activeIndex at or beyond sessionCount colors
     * every marker as done.
     */
    fun updateProgress(activeIndex: Int, sessionCount: Int) {
        adapter.setProgress(activeIndex, sessionCount)
    }

    fun setWorkSessionRunning(isRunning: Boolean) {
        adapter.setRunning(isRunning)
    }

    private class IndicatorAdapter :
        RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder>() {
        private var itemCount = 0
        private var activeIndex = 0
        private var running = false

        /**
         * Both values change together and the whole list is rebound, because any marker's color
         * can depend on activeIndex.
         */
        fun setProgress(activeIndex: Int, itemCount: Int) {
            this.activeIndex = activeIndex
            this.itemCount = itemCount
            this.notifyDataSetChanged()
        }

        fun setRunning(running: Boolean) {
            this.running = running
            this.notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_work_session_indicator, parent, false)
            return IndicatorViewHolder(view)
        }

        override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
            val context = holder.itemView.context
            // Alpha is reset first because view holders are reused. Without this, a holder last
            // bound as the half-transparent active marker would stay faded.
            holder.indicatorView.setAlpha(1f)
            // Sessions before activeIndex use the theme color; while running, the active one is half transparent
            if (running) {
                // position <= activeIndex - 1 is the same as position < activeIndex, so with
                // activeIndex 0 no marker counts as done.
                if (position <= activeIndex - 1) {
                    holder.indicatorView.setColorFilter(ThemeManager.getPrimaryColor(context))
                } else if (position == activeIndex) {
                    holder.indicatorView.setAlpha(0.5f)
                    holder.indicatorView.setColorFilter(ThemeManager.getPrimaryColor(context))
                } else {
                    holder.indicatorView.setColorFilter(
                        ContextCompat.getColor(context, R.color.work_session_undone)
                    )
                }
            } else {
                if (position <= activeIndex - 1) {
                    holder.indicatorView.setColorFilter(ThemeManager.getPrimaryColor(context))
                } else {
                    holder.indicatorView.setColorFilter(
                        ContextCompat.getColor(context, R.color.work_session_undone)
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            return itemCount
        }

        /**
         * The holder looks up the image once, so each bind only changes its tint and alpha.
         */
        class IndicatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val indicatorView: ImageView = itemView.findViewById(R.id.iv_work_session)
        }
    }
}
