/*
 * Holds the process-wide timer state: the selected task, the current phase and status, the number
 * of completed work sessions, and a lazily filled duration for each phase. Switching to a task
 * with a different id resets the count, the phase and the cached durations, while assigning a task
 * with the same id keeps all of them. getCachedDuration returns the value read the first time
 * after a reset, whereas getPhaseDuration always reads the task's current fields.
 */
package app.core

import com.AT.PomodoroTimer.timer.database.Task
import app.timer.model.TimerState

object TimerStateHolder {
    /**
     * 当前任务，初始化时为空任务
     * 设置为其他任务时重置番茄钟数量、阶段和缓存
     */
    var currentTask: Task = Task(-1)
        set(value) {
            // Ids are compared rather than objects, so an edited copy of the same task keeps its
            // session count and cached durations. The initial value Task(-1) is the empty task.
            if (field.id != value.id) {
                sessionCount = 0
                phase = TimerState.Work
                clearCache()
            }
            field = value
        }

    /**
     * 计时器当前阶段
     */
    var phase: TimerState = TimerState.Work

    /**
     * 计时器当前状态，默认为Idl
     */
    var status: TimerState = TimerState.Idl

    /**
     * 番茄钟数量
     */
    var sessionCount: Int = 0

    /**
     * Whether the work sessions done have reached the current task's count before a long break.
     */
    fun isLongBreakDue(): Boolean = currentTask.workSessionBeforeLongBreak == sessionCount

    private var cachedWorkMillis = -1L
    private var cachedShortBreakMillis = -1L
    private var cachedLongBreakMillis = -1L

    /**
     * A negative value marks an empty cache slot, so a task whose duration is itself negative is
     * read again on every call. Idl, or any other state without a duration, throws.
     */
    fun getCachedDuration(state: TimerState): Long {
        when (state) {
            TimerState.Work -> {
                if (cachedWorkMillis < 0) {
                    cachedWorkMillis = currentTask.workTime
                }
                return cachedWorkMillis
            }

            TimerState.Break -> {
                if (cachedShortBreakMillis < 0) {
                    cachedShortBreakMillis = currentTask.breakTime
                }
                return cachedShortBreakMillis
            }

            TimerState.LongBreak -> {
                if (cachedLongBreakMillis < 0) {
                    cachedLongBreakMillis = currentTask.longBreakTime
                }
                return cachedLongBreakMillis
            }

            else -> {
                throw IllegalArgumentException("state can not be Idl")
            }
        }
    }

    fun getPhaseDuration(): Long {
        when (this.phase) {
            TimerState.Work -> {
                return currentTask.workTime
            }

            TimerState.Break -> {
                return currentTask.breakTime
            }

            TimerState.LongBreak -> {
                return currentTask.longBreakTime
            }

            else -> {
                throw IllegalArgumentException("state can not be Idl")
            }
        }
    }

    fun isCurrentTask(task: Task): Boolean {
        return currentTask.id == task.id
    }

    /**
     * Unlike isCurrentTask, this also requires the timer not to be idle, so a task that is
     * selected but stopped returns false.
     */
    fun isActiveTask(task: Task): Boolean {
        return currentTask.id == task.id && status != TimerState.Idl
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        cachedWorkMillis = -1
        cachedShortBreakMillis = -1
        cachedLongBreakMillis = -1
    }
}
