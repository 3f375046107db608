/*
 * Draws a horizontal bar with rounded ends whose length follows a percent from 0 to 100, with a
 * text label placed just past the bar's end. One Paint is reset and reconfigured for the bar and
 * then for the text. setProgress measures the text ahead of time, and onDraw uses that measurement
 * with the sizes cached in onSizeChanged to center the label vertically.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.util.AppHelper

class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private var progressColor = Color.RED
    private var textColor = Color.RED
    private var percent = 0
    /**
     * Space kept free at the right end for the label, so the text still fits at 100 percent.
     */
    private var barMinWidth = AppHelper.dpToPx(40)
    private val handleSize = AppHelper.dpToPx(10)
    private val strokeWidth = AppHelper.dpToPx(6)
    private var text = ""
    private var textCenterY = 0
    private var viewWidth = 0
    private var viewHeight = 0

    private val textOffset = AppHelper.dpToPx(1)

    private fun setupBarPaint() {
        paint.reset()
        paint.isAntiAlias = true
        paint.color = progressColor
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = strokeWidth
    }

    private fun setupTextPaint() {
        paint.reset()
        paint.isAntiAlias = true
        paint.color = textColor
        paint.textSize = AppHelper.dpToPx(14)
        paint.style = Paint.Style.FILL
    }

    /**
     * @param percent [0,100]
     */
    fun setProgress(percent: Int, text: String) {
        this.percent = percent
        this.text = text

        // Text bounds are relative to the baseline, so top is negative; with top -10 and bottom 2
        // the offset is -4, and onDraw puts the baseline 4 px below the view's middle to center
        // the glyphs.
        val rect = Rect()
        // The text paint is set up first so the measurement uses the same 14 dp size that onDraw
        // uses.
        setupTextPaint()
        paint.getTextBounds(text, 0, text.length, rect)
        textCenterY = (rect.top + rect.bottom) / 2

        invalidate()
    }

    /**
     * Does not redraw by itself; the adapter calls setProgress right after this, and that call
     * invalidates.
     */
    fun setColors(progressColor: Int, textColor: Int) {
        this.progressColor = progressColor
        this.textColor = textColor
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()

        val xBarMiddle = (strokeWidth) / 2F
        // With stroke 6, handle 10, reserve 40 and width 300 (all px), percent 50 gives 3 + (10 +
        // 244 * 50 / 100) + 3 = 138 as the text start, and the bar runs from 3 to 125. At 0 the
        // bar shrinks to a round dot at 3, and at 100 the text starts at 260, leaving the reserved
        // 40.
        val xTextStart = xBarMiddle + (handleSize + (viewWidth - barMinWidth - handleSize - strokeWidth) * percent / 100) + strokeWidth / 2
        val yMiddle = viewHeight.toFloat() / 2

        setupBarPaint()
        canvas.drawLine(xBarMiddle, yMiddle, xTextStart - handleSize - xBarMiddle, yMiddle, paint)

        setupTextPaint()
        canvas.drawText(text, xTextStart - textOffset, viewHeight.toFloat() / 2 - textCenterY, paint)

        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        setMeasuredDimension(
            resolveSize(widthSize, widthMeasureSpec),
            resolveSize(heightSize, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Cached for onDraw; width and height already hold the new size when this callback runs.
        viewWidth = width
        viewHeight = height
    }
}
