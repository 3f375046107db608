/*
 * A settings row with a title, an optional subtitle, and a right side that shows either a text
 * value or an image, never both. Each property setter updates its own view and that view's
 * visibility. Whichever of valueText or rightImage was assigned last decides what the right side
 * shows.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.AT.PomodoroTimer.timer.R

class TextValue : FrameLayout {
    private val titleView: TextView
    private val valueView: TextView
    private val rightImageView: ImageView
    private val subTitleView: TextView
    var titleText: String? = null
        set(text) {
            titleView.visibility = VISIBLE
            titleView.text = text
            field = text
        }
    var subTitleText: String? = null
        set(text) {
            // Null hides the subtitle but keeps the earlier field value, so reading subTitleText
            // afterwards can still return the old text.
            if (text == null) {
                subTitleView.visibility = GONE
            } else {
                subTitleView.visibility = VISIBLE
                subTitleView.text = text
                field = text
            }
        }
    var valueText: String? = null
        set(text) {
            rightImageView.visibility = GONE
            valueView.visibility = VISIBLE
            valueView.text = text
            field = text
        }
    var rightImage = -1
        set(resId) {
            // -1 means no image is set
            if (resId == -1) return
            // Any id other than -1 hides the value text and shows the image. Because -1 returns
            // early, assigning it after an image leaves that image on screen.
            valueView.visibility = GONE
            rightImageView.visibility = VISIBLE
            rightImageView.setImageResource(resId)
            field = resId
        }
    /**
     * The setter never stores into the field, so the getter always returns null. A null color
     * leaves any earlier filter in place.
     */
    var rightImageColor: Int? = null
        set(color) {
            if (color != null) {
                rightImageView.setColorFilter(color)
            }
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_text_value, this)
        titleView = view.findViewById(R.id.tv_title)
        valueView = view.findViewById(R.id.tv_value)
        rightImageView = view.findViewById(R.id.iv_right)
        subTitleView = view.findViewById(R.id.tv_sub_title)
    }
}
