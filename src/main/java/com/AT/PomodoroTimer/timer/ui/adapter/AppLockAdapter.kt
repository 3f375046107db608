/*
 * Shows launchable apps from AppLockViewModel's list data and keeps a count of locked ones. A tap
 * on a row only reports the position and app to the listener. The row changes once the caller
 * calls markLocked or markUnlocked, which flip the app's flag, adjust the count and redraw that
 * row. setAppInfo replaces both the list and the count.
 */
package com.AT.PomodoroTimer.timer.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.timer.model.App
import app.viewmodel.AppLockViewModel
import com.AT.PomodoroTimer.timer.R
import com.bumptech.glide.Glide

/**
 * Launchable apps with their icons and lock state; a tap on a row is handed to the listener, which
 * decides whether the app gets locked or unlocked.
 */
class AppLockAdapter : RecyclerView.Adapter<AppLockAdapter.AppViewHolder>() {

    private var apps: List<App> = emptyList()
    /**
     * Starts from the view model's count and is then moved by the mark methods. Neither method
     * checks the current flag, so each should be called only for a real change.
     */
    private var selectedCount = 0
    private var listener: OnAppToggleListener? = null

    fun setOnAppToggleListener(listener: OnAppToggleListener) {
        this.listener = listener
    }

    fun getSelectedCount(): Int = selectedCount

    fun setAppInfo(data: AppLockViewModel.AppListData) {
        apps = data.apps
        selectedCount = data.selectedCount
        notifyDataSetChanged()
    }

    /**
     * pos must index the current list. The App is changed in place, so anyone else holding the
     * same list sees the new flag.
     */
    fun markLocked(pos: Int) {
        apps[pos].isLocked = true
        ++selectedCount
        notifyItemChanged(pos)
    }

    fun markUnlocked(pos: Int) {
        apps[pos].isLocked = false
        --selectedCount
        notifyItemChanged(pos)
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_app_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_app_name)
        val lockView: CheckBox = itemView.findViewById(R.id.cb_app_locked)

        init {
            itemView.setOnClickListener {
                // A row being laid out or removed has no position, and its tap is dropped.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onAppToggled(position, apps[position])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_app_lock, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]
        holder.nameView.text = app.name
        holder.lockView.isChecked = app.isLocked
        // Glide gets the App object itself as its model, not a drawable or a URI.
        Glide.with(holder.iconView).load(app).into(holder.iconView)
    }

    override fun getItemCount(): Int = apps.size

    interface OnAppToggleListener {
        fun onAppToggled(position: Int, appInfo: App)
    }
}
