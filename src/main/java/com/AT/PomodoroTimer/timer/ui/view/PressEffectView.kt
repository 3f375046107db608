package com.AT.PomodoroTimer.timer.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.AT.PomodoroTimer.timer.R

class PressEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        // Borderless ripple on API 21 and up, the plain item background below that.
        val themeAttrs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        )
            intArrayOf(R.attr.selectableItemBackgroundBorderless)
        else
        // fallback to default item background
            intArrayOf(R.attr.selectableItemBackground)

        // Now obtain whichever resource is actually supported in this API version
        // and make this view clickable using that resource.
        var typedArray: TypedArray? = null
        try {
            typedArray = context
                .theme
                .obtainStyledAttributes(themeAttrs)
            val rippleResId = typedArray.getResourceId(0, -1)
            // getResourceId returns the -1 default when the theme does not define the attribute;
            // the background is then left unchanged.
            if (rippleResId != -1) {
                setBackgroundResource(rippleResId)
            }
            typedArray.recycle()
        } catch (e: Exception) {
            // Recycles the array only on failure; on success it was already recycled above.
            typedArray?.recycle()
        }
    }
}
