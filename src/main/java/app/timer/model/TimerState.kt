package app.timer.model

enum class TimerState {

    /**
     * Four timer modes: Work, two kinds of break, and Idl.
     */
    Idl, Work, Break, LongBreak

}
