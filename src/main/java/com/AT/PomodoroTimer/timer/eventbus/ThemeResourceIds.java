/*
 * Exposes four fixed int ids in a public static array whose elements callers can change.
 */
package com.AT.PomodoroTimer.timer.eventbus;

/**
 * Attribute resource ids.
 */
public final class ThemeResourceIds {

    public static final int[] resourceIds = {
            2130903090,
            2130903092,
            2130903132,
            2130903356,
    };
}
