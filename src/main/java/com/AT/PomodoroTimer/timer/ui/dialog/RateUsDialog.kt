/*
 * Shows a star-rating prompt whose subclasses supply the title text and handle the final rating.
 * createDialog inflates the layout, wires the rating bar to RatingChangeListener for icon and
 * message updates, and wires the primary button to submit or, with no stars, to replay a hint
 * animation. onStart plays that animation, which sweeps the bar from one to five stars and then
 * back to zero while isAnimating blocks submission. The animator and the button handler share the
 * ratingBar field, so both expect createDialog to have run first.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.AT.PomodoroTimer.timer.R
import kotlin.math.roundToInt

abstract  class RateUsDialog : BaseDialog() {
    private var ratingBar: RatingBar? = null

    override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val view = View.inflate(context, R.layout.dialog_view_rate_us, null)
        val ivExpression = view.findViewById<ImageView>(R.id.iv_expression)
        val btnPrimary = view.findViewById<Button>(R.id.btn_primary)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)?.also {
            it.setOnRatingBarChangeListener(RatingChangeListener(ivExpression, tvContent))
        }

        // getRateMessage fills the placeholder in the title.
        tvTitle.text = getString(R.string.dialog_title_rate_stars, getRateMessage())

        btnPrimary.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            // A rating shown by the hint animation is not the user's own, so taps are ignored
            // until the bar resets.
            if (isAnimating) {
                return@setOnClickListener
            }
            // Rounds the float rating, so 0.4 gives 0 and counts as not rated, while 4.5 gives 5.
            val numStars = Math.round(ratingBar!!.rating);
            if (numStars <= 0) {
                playRatingAnimation(0)
                Toast.makeText(activity, R.string.toast_rate_stars_not_rated, Toast.LENGTH_LONG).show()
            } else {
                onRated(numStars)
                dismiss()
            }
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismissDialog()
            // dismiss runs only while the fragment still has a host activity.
            activity?.let { dismiss() }
        }
        return AlertDialog.Builder(context).setView(view).create()
    }

    private fun playRatingAnimation(repeatCount: Int) {
        // One pass animates from 1 to 5 over 1000 ms with a linear step. A repeatCount of 1 from
        // onStart makes two passes, and 0 from the button makes one.
        ValueAnimator.ofInt(1, 5).apply {
            duration = 1000
            addUpdateListener {
                ratingBar!!.rating = (it.animatedValue as Int).toFloat()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Holds the last animated value for one more second, then clears the bar and
                    // allows submitting again.
                    Handler().postDelayed({
                        ratingBar?.rating = 0f
                        isAnimating = false
                    }, 1000)
                }
            })
            interpolator = LinearInterpolator()
            this.repeatCount = repeatCount
            start()
        }
    }

    private var isAnimating = false

    override fun onCancel(dialog: DialogInterface) {
        dismissDialog()
    }

    override fun dismissDialog() {
    }

    protected abstract fun getRateMessage(): String

    /**
     * Called with a value from 1 to 5 just before the dialog dismisses itself.
     */
    protected abstract fun onRated(numStars: Int)

    override fun onStart() {
        super.onStart()
        playRatingAnimation(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class RatingChangeListener(private val icon: ImageView, private val text: TextView)
        : RatingBar.OnRatingBarChangeListener {
        /**
         * Icons follow every change, including animated ones, but for one to five stars the
         * message changes only on user input. A zero rating always restores the default icon and
         * message, and five stars shows its own message.
         */
        override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
            when(rating.roundToInt()) {
                0 -> {
                    icon.setImageResource(R.drawable.img_rate_default)
                    text.setText(R.string.dialog_msg_rate_stars)
                }
                1 -> {
                    icon.setImageResource(R.drawable.img_vector_star1)
                    if (fromUser) {
                        text.setText(R.string.dialog_msg_rate_stars)
                    }
                }
                2 -> {
                    icon.setImageResource(R.drawable.img_vector_star2)
                    if (fromUser) {
                        text.setText(R.string.dialog_msg_rate_stars)
                    }
                }
                3 -> {
                    icon.setImageResource(R.drawable.img_vector_star3)
                    if (fromUser) {
                        text.setText(R.string.dialog_msg_rate_stars)
                    }
                }
                4 -> {
                    icon.setImageResource(R.drawable.img_vector_star4)
                    if (fromUser) {
                        text.setText(R.string.dialog_msg_rate_stars)
                    }
                }
                5 -> {
                    icon.setImageResource(R.drawable.img_vector_star5)
                    if (fromUser) {
                        text.setText(R.string.dialog_msg_rate_stars_5_stars)
                    }
                }
            }
        }

    }
}
