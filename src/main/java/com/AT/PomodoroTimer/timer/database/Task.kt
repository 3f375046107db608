/*
 * Holds one task's timer settings and passes them between components as a Parcelable.
 * writeToParcel writes every field in constructor order, and the private Parcel constructor reads
 * them back in that same order. Booleans travel as the ints 1 or 0.
 */
package com.AT.PomodoroTimer.timer.database

import android.os.Parcel
import android.os.Parcelable

/**
 * A row of task_table; TaskDaoImpl binds and reads the columns in this constructor order. An id of
 * 0 means not stored yet. The defaults are those of the app's global timer settings.
 */
data class Task(
    var id: Long = 0,
    var name: String = "",
    var workTime: Long = 30 * 60 * 1000L,
    var breakTime: Long = 5 * 60 * 1000L,
    var isLongBreakEnable: Boolean = false,
    var workSessionBeforeLongBreak: Int = 3,
    var longBreakTime: Long = 20 * 60 * 1000L,
    var isSoundEnabled: Boolean = true,
    var isKeepScreenOnEnabled: Boolean = true,
    var isDisableWifiEnabled: Boolean = false,
    var isTickingEnabled: Boolean = false,
    var whiteNoiseCode: String = "none"
) : Parcelable {

    /**
     * The reads must match writeToParcel's order and types exactly, since a single mismatch shifts
     * every later field. The !! throws if a null string was written, which the non-null name and
     * whiteNoiseCode rule out.
     */
    private constructor(p: Parcel) : this(
        p.readLong(), p.readString()!!, p.readLong(), p.readLong(), p.readInt() != 0, p.readInt(),
        p.readLong(), p.readInt() != 0, p.readInt() != 0, p.readInt() != 0, p.readInt() != 0,
        p.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeLong(workTime)
        dest.writeLong(breakTime)
        // Booleans are written as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (isLongBreakEnable) 1 else 0)
        dest.writeInt(workSessionBeforeLongBreak)
        dest.writeLong(longBreakTime)
        dest.writeInt(if (isSoundEnabled) 1 else 0)
        dest.writeInt(if (isKeepScreenOnEnabled) 1 else 0)
        dest.writeInt(if (isDisableWifiEnabled) 1 else 0)
        dest.writeInt(if (isTickingEnabled) 1 else 0)
        dest.writeString(whiteNoiseCode)
    }

    override fun describeContents(): Int = 0

    /**
     * Android's Parcelable lookup reads a static field named CREATOR, and naming the companion
     * CREATOR supplies that field on Task.
     */
    companion object CREATOR : Parcelable.Creator<Task> {
        override fun createFromParcel(source: Parcel): Task = Task(source)

        override fun newArray(size: Int): Array<Task?> = arrayOfNulls(size)
    }
}
