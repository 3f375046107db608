/*
 * A FrameLayout that reports every touch reaching it as handled. Touches on its area that no child
 * takes stop here and do not pass to views behind it.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * 拦截事件的layout
 */
class SwallowEventFrameLayout : FrameLayout {
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 拦截事件，不再向下传递
        return true
    }
}
