/*
 * Lists notification ringtones in checkable rows and checks the one whose uri equals the selected
 * uri. Both setItems and setSelectedUri redraw every row. A tap passes the view, the position and
 * the adapter's own list to the listener, and moves no check by itself.
 */
package com.AT.PomodoroTimer.timer.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.timer.model.NotificationRingtone
import com.AT.PomodoroTimer.timer.R

/**
 * Lists the ringtones by name; the one whose URI is selected is checked.
 */
class RingtoneAdapter : RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, list: MutableList<NotificationRingtone?>?)
    }

    private val items: MutableList<NotificationRingtone?> = ArrayList()
    private var selectedUri: String? = null
    private var itemClickListener: OnItemClickListener? = null

    fun setItems(list: List<NotificationRingtone>?) {
        items.clear()
        // A null list leaves the adapter empty, and a given list is copied into items.
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun setSelectedUri(uri: String?) {
        selectedUri = uri
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RingtoneViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_ringtone, parent, false)
        // The cast requires the layout's root to be a CheckedTextView; any other root throws
        // ClassCastException here.
        return RingtoneViewHolder(view as CheckedTextView)
    }

    override fun onBindViewHolder(holder: RingtoneViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item?.name
        // A null entry shows empty text and is never checked.
        holder.textView.isChecked = item != null && item.uri == selectedUri
    }

    inner class RingtoneViewHolder(val textView: CheckedTextView) : RecyclerView.ViewHolder(textView) {
        init {
            textView.setOnClickListener {
                val position = adapterPosition
                if (position >= 0) {
                    // The listener receives the live list, so changing it changes what the adapter
                    // shows at its next redraw.
                    itemClickListener?.onItemClick(it, position, items)
                }
            }
        }
    }
}
