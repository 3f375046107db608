/*
 * Shows a toast for a string resource through AppHelper.
 */
package com.AT.PomodoroTimer.utils

import android.content.Context
import androidx.annotation.StringRes
import app.util.AppHelper

fun Context.showToast(@StringRes resId: Int) = AppHelper.showToastResId(this, resId)
