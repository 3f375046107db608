/*
 * Draws a circular progress ring as a custom view: a filled disc, a full-circle track, a progress
 * arc starting at the top and a two-tone knob at the arc's end. Sizes and colors come from dp
 * helpers, theme colors and the view's styled attributes at construction. onMeasure forces a
 * square, onSizeChanged derives the radii and arc bounds that onDraw needs, and setSweepAngle
 * stores the angle and requests a redraw. startAnimation drives setSweepAngle from 0 to 360
 * degrees and notifies the registered EnterAnimationListener when it ends.
 */
package com.AT.PomodoroTimer.timer.ui.view

import app.util.AppHelper
import com.AT.PomodoroTimer.timer.R
import com.google.android.material.color.MaterialColors

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import kotlin.math.cos
import kotlin.math.sin

class CircleProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var progressColor = -1
    private var trackColor = -1
    private var fillColor = -1
    private var strokeWidth = 0f
    private var knobRadius = 0f
    private var animationDuration = 1500
    private lateinit var paint: Paint
    private lateinit var rectF: RectF
    private var radius = 0f
    private var ringRadius = 0f
    /**
     * Degrees of progress drawn clockwise from the top; 360 draws a full ring.
     */
    private var sweepAngle = 0f
    private var size = 0
    private var enterAnimationListener: EnterAnimationListener? = null

    /**
     * Pixel sizes are set before attributes are read, so strokeWidth has a dp fallback and
     * knobRadius, which no attribute overrides, stays at 8dp.
     */
    init {
        strokeWidth = AppHelper.dpToPx(4)
        knobRadius = AppHelper.dpToPx(8)
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet) {
        progressColor = MaterialColors.getColor(this, R.attr.progressColorAttr)
        fillColor = MaterialColors.getColor(this, R.attr.fillColorAttr)
        // Styled attributes replace the theme colors read above; recycle releases the TypedArray,
        // so every read must come before it.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
        progressColor = typedArray.getColor(R.styleable.CircleProgressView_progressColor, Color.parseColor("#FF4081"))
        trackColor = typedArray.getColor(R.styleable.CircleProgressView_trackColor, Color.parseColor("#FF4081"))
        fillColor = typedArray.getColor(R.styleable.CircleProgressView_fillColor, Color.parseColor("#9d9898"))
        strokeWidth = typedArray.getDimension(R.styleable.CircleProgressView_strokeWidth, AppHelper.dpToPx(4))
        animationDuration = typedArray.getInt(R.styleable.CircleProgressView_animationDuration, 2000)
        typedArray.recycle()
        paint = Paint()
        paint.isAntiAlias = true
    }

    fun startAnimation() {
        // Each frame passes the animated angle to setSweepAngle, which redraws; the duration comes
        // from the animationDuration attribute.
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = animationDuration.toLong()
            addUpdateListener { valueAnimator ->
                setSweepAngle(valueAnimator.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    enterAnimationListener?.onEnterAnimationEnd()
                }
            })
        }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The radius doubles as the center offset, so after translating, rectF and the knob
        // coordinates are centered on zero; restoreToCount undoes the translation even if drawing
        // throws.
        val halfSize = radius
        // Save the current canvas state
        val layerRestoreCount = canvas.save()

        try {
            canvas.translate(halfSize, halfSize)

            // Start angle for the arcs (top of the circle)
            val startAngle = 270f

            // Draw background circle
            paint.color = fillColor
            paint.style = Paint.Style.FILL
            canvas.drawCircle(0f, 0f, radius, paint)

            // Draw the background track (inactive portion of the circle)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.color = trackColor
            // The full track is drawn first so the progress arc paints over it starting from the
            // top.
            canvas.drawArc(rectF, startAngle, 360f, false, paint)

            // Draw the progress arc
            paint.color = progressColor
            canvas.drawArc(rectF, startAngle, sweepAngle, false, paint)

            // Draw the knob at the end of the progress arc
            paint.style = Paint.Style.FILL
            // This simplifies to sweepAngle minus 90 degrees: a sweep of 0 gives -90, the top
            // point (0, -ringRadius), and a sweep of 90 gives 0, the right point (ringRadius, 0),
            // matching the clockwise end of the arc.
            val angle = Math.toRadians((startAngle - (360 - sweepAngle)).toDouble())
            val x = ringRadius * cos(angle).toFloat()
            val y = ringRadius * sin(angle).toFloat()

            // Draw outer circle of knob
            paint.color = fillColor
            canvas.drawCircle(x, y, knobRadius, paint)

            // Draw inner circle of knob
            paint.color = progressColor
            // The inner dot is 60% of the knob radius, leaving a fillColor rim around it.
            canvas.drawCircle(x, y, knobRadius * 6f / 10f, paint)
        } finally {
            // Restore the canvas to remove all transformations
            canvas.restoreToCount(layerRestoreCount)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Taking the smaller of the two spec sizes keeps the view square; a 300 by 500 px spec
        // measures 300 by 300.
        val minimumSize = MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(
            MeasureSpec.getSize(heightMeasureSpec)
        )
        size = minimumSize
        setMeasuredDimension(size, size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Calculate the center and radius of the circle
        radius = (w / 2f)
        // The ring path is inset by the knob radius so the knob, centered on the ring, stays
        // inside the view; w of 200 px with a 24 px knob gives radius 100 and ringRadius 76.
        ringRadius = (radius - knobRadius)
        rectF = RectF(-ringRadius, -ringRadius, ringRadius, ringRadius)
    }

    fun setEnterAnimationListener(listener: EnterAnimationListener) {
        this.enterAnimationListener = listener
    }

    /**
     * invalidate schedules onDraw, which reads the new angle for both the arc and the knob
     * position.
     */
    fun setSweepAngle(angle: Float) {
        sweepAngle = angle
        invalidate()
    }

    interface EnterAnimationListener {
        fun onEnterAnimationEnd()
    }
}
