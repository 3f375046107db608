/*
 * Holds a RecyclerView row and the view binding that the given factory creates once, at
 * construction.
 */
package com.AT.PomodoroTimer.timer.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BindingViewHolder<T : ViewBinding>(itemView: View, bindView: Function0<T>) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {
    val binding: T = bindView.invoke()
}
