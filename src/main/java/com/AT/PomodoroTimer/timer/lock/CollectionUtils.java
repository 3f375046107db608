/*
 * Null-tolerant emptiness checks: a null or element-less collection, or a null or zero-length
 * CharSequence, counts as empty.
 */
package com.AT.PomodoroTimer.timer.lock;

import android.text.TextUtils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isStringEmpty(CharSequence charSequence) {
        return TextUtils.isEmpty(charSequence);
    }
}
