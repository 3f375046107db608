/*
 * A titled switch row in which clicking anywhere on the row toggles the switch. The click first
 * calls the listener's onBeforeChange with the current state, and the switch toggles only if that
 * call allows it. The switch's own change callback then passes the new state to onSwitchChanged.
 * Setting the state from code fires the same callback whenever the value actually changes.
 */
package com.AT.PomodoroTimer.timer.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.AT.PomodoroTimer.timer.R

import app.util.AppLogger

class TextSwitch : FrameLayout, CompoundButton.OnCheckedChangeListener {
    var title: TextView
    private var switch: SwitchCompat
    private var listener: OnSwitchChangeListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_text_toggle_button, this)
        title = view.findViewById(R.id.tv_title)
        switch = view.findViewById(R.id.switch_button)

        // Delegate click event to FrameLayout
        switch.isClickable = false
        // This listener is registered only once, so both user toggles and calls to
        // setSwitchChecked or setCheckedDirectly reach onSwitchChanged.
        switch.setOnCheckedChangeListener(this)
        view.setOnClickListener {
            // Without a listener the toggle always goes ahead. The default onBeforeChange also
            // returns true, so only an override can block the toggle. The value passed is the
            // state before the toggle.
            val canChange = listener == null || listener!!.onBeforeChange(
                this,
                isSwitchChecked
            )
            if (!canChange) {
                AppLogger.logDebug(
                    TAG,
                    "onCheckedChangedBefore isSwitchChecked: $isSwitchChecked"
                )
                return@setOnClickListener
            }
            switch.isChecked = !switch.isChecked
            AppLogger.logInfo(TAG, "isSwitchChecked: $isSwitchChecked")
        }
    }

    fun setSwitchChecked(checked: Boolean) {
        switch.isChecked = checked
    }

    val isSwitchChecked: Boolean
        get() = switch.isChecked

    /**
     * Behaves the same as setSwitchChecked: both go through the switch, so the listener is still
     * told about the change.
     */
    fun setCheckedDirectly(checked: Boolean) {
        switch.isChecked = checked
    }

    fun setOnCheckedChangeListener(onCheckedChangeListener: OnSwitchChangeListener) {
        this.listener = onCheckedChangeListener
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (listener != null) {
            listener!!.onSwitchChanged(this, isChecked)
        }
    }

    interface OnSwitchChangeListener {
        fun onSwitchChanged(textSwitch: TextSwitch, toggleIsOn: Boolean)
        fun onBeforeChange(textSwitch: TextSwitch, toggleIsOn: Boolean): Boolean {
            return true
        }
    }

    companion object {
        private const val TAG = "TextSwitch"
    }
}
