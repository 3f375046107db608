/*
 * Lists blocked notifications with their package name and text through ListAdapter, which diffs
 * each submitted list by itself. Each row's detail and delete buttons call back with the row's
 * position and the item bound to it. Both callbacks are optional and do nothing until set.
 */
package com.AT.PomodoroTimer.timer.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.BlockedNotification

class BlockedNotificationAdapter :
    ListAdapter<BlockedNotification, BlockedNotificationAdapter.Holder>(Diff) {
    private var onDetailClick: ((Int, BlockedNotification) -> Unit)? = null
    private var onDeleteClick: ((Int, BlockedNotification) -> Unit)? = null

    fun setOnDetailClick(listener: (Int, BlockedNotification) -> Unit) {
        onDetailClick = listener
    }

    fun setOnDeleteClick(listener: (Int, BlockedNotification) -> Unit) {
        onDeleteClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_blocked_notification, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.packageNameView.text = item.packageName
        holder.descriptionView.text = item.description
        holder.detailButton.setOnClickListener {
            // The listeners are set again on every bind, so each captures this row's item. The
            // position is read at click time and can be NO_POSITION (-1) while the row is leaving.
            onDetailClick?.invoke(holder.bindingAdapterPosition, item)
        }
        holder.deleteButton.setOnClickListener {
            onDeleteClick?.invoke(holder.bindingAdapterPosition, item)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val packageNameView: TextView = view.findViewById(R.id.tv_package_name)
        val descriptionView: TextView = view.findViewById(R.id.tv_description)
        val detailButton: View = view.findViewById(R.id.btn_detail)
        val deleteButton: View = view.findViewById(R.id.btn_delete)
    }

    /**
     * The item has no id, so identity is full equality. Two entries with the same package and text
     * count as one item, and any change in text counts as a removal plus an insert.
     */
    private object Diff : DiffUtil.ItemCallback<BlockedNotification>() {
        override fun areItemsTheSame(old: BlockedNotification, new: BlockedNotification) = old == new

        override fun areContentsTheSame(old: BlockedNotification, new: BlockedNotification) =
            old == new
    }
}
