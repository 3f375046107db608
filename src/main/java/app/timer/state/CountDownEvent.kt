package app.timer.state

import app.timer.model.TimerState

/**
 * 倒计时事件
 */
data class CountDownEvent(val state: Int, val currentModeState: TimerState, val leftSeconds: Long)
