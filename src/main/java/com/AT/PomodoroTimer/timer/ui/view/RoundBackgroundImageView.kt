/*
 * Shows an image on a circular background tinted with the theme's accent color, and can grow the
 * view slightly while it is pressed.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.AT.PomodoroTimer.timer.R

class RoundBackgroundImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    // touch时是否启用放大
    var touchScaleEnable = false
    /**
     * When enabled, a press scales the view to 1.2 in 100 ms, and a release or cancel scales it
     * back in 500 ms; other actions are ignored. The event still goes to the normal handling, so
     * clicks keep working.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (touchScaleEnable) {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> animate().scaleX(1.2F).scaleY(1.2F).setDuration(100L).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().scaleX(1F).scaleY(1F).setDuration(500L).start()
            }
        }
        return super.onTouchEvent(event)
    }

    init {
        // Falls back to 0 when the accent attribute is missing; the typed array is recycled right
        // after the read.
        val accentColor = context.obtainStyledAttributes(TypedValue().data, intArrayOf(R.attr.colorAccent)).run {
            getColor(0, 0).apply { recycle() }
        }
        setBackgroundResource(R.drawable.ic_vector_circle)
        setRoundBackgroundColor(accentColor)
    }

    fun setRoundBackgroundColor(color: Int) {
        // Mutating first keeps the tint from spreading to other views that share the same drawable
        // resource; SRC_ATOP recolors only the pixels the circle draws.
        background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

}
