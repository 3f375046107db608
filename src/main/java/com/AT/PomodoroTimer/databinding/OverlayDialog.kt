/*
 * Builds a dialog as a view inside the screen rather than a separate window: a full-size dimmed
 * layer that centers a white card. The card holds the title, an optional message, the content
 * views and the button row. show and hide only toggle visibility. Subclasses add their views in
 * their own init, which runs after this one has built the card.
 */
package com.AT.PomodoroTimer.databinding

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A dialog drawn over its screen: a dimmed layer with a card holding a title, an optional message,
 * the content views and the buttons row ([dialogView]); hidden until [show].
 */
open class OverlayDialog(context: Context, title: Int, message: Int = 0) : FrameLayout(context) {
    val dialogView = DialogButtons(context)
    private val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        visibility = View.GONE
        // Being clickable, the layer takes the taps itself, so the views beneath get none while it
        // is shown.
        isClickable = true
        setBackgroundColor(0x99000000.toInt())
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            // 16 dp turned into pixels with the screen density; density 2.0 gives 32 px.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        card.addView(TextView(context).apply { setText(title); textSize = 18f; setTextColor(Color.BLACK) })
        // A message of 0 means no message line, since 0 is not a resource id.
        if (message != 0) card.addView(TextView(context).apply { setText(message); setTextColor(Color.DKGRAY) })
        card.addView(content)
        card.addView(dialogView)
        addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** Adds [view] to the card, above the buttons. */
    fun addContent(view: View) {
        content.addView(view)
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Buttons sit at the end of the row, negative first, so cancel is left of OK in left-to-right
     * layouts.
     */
    class DialogButtons(context: Context) : LinearLayout(context) {
        val negativeButton = Button(context).apply { setText(android.R.string.cancel) }
        val positiveButton = Button(context).apply { setText(android.R.string.ok) }

        init {
            gravity = Gravity.END
            addView(negativeButton)
            addView(positiveButton)
        }
    }
}
