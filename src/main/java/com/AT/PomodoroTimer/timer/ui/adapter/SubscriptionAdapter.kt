/*
 * Shows subscription products with period, price and discount. A tap stores the tapped product as
 * selectedItem and redraws every row. Each row's selected state is true only when its item equals
 * selectedItem.
 */
package com.AT.PomodoroTimer.timer.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.timer.model.SubscriptionDetails
import com.AT.PomodoroTimer.timer.R

/**
 * Subscription products for the upgrade screen's grid; a tap selects one row, and only one row is
 * selected at a time.
 */
class SubscriptionAdapter : RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder>() {

    private val items = mutableListOf<SubscriptionDetails>()

    /**
     * Null until the user taps a row.
     */
    var selectedItem: SubscriptionDetails? = null
        private set

    /**
     * Copies the given list into items. selectedItem is not cleared, so it stays set even if the
     * new list no longer holds it.
     */
    fun submitList(list: List<SubscriptionDetails>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val periodView: TextView = itemView.findViewById(R.id.tv_period)
        val priceView: TextView = itemView.findViewById(R.id.tv_price)
        val discountView: TextView = itemView.findViewById(R.id.tv_discount)

        init {
            itemView.setOnClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    // Every row is redrawn so the previously selected row loses its state.
                    selectedItem = items[bindingAdapterPosition]
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subscription, parent, false)
        return SubscriptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
        val item = items[position]
        holder.periodView.text = item.period
        holder.priceView.text = item.price
        holder.discountView.text = item.discountInfo
        // Compared with ==, so equal products in two rows would both show as selected.
        holder.itemView.isSelected = item == selectedItem
    }

    override fun getItemCount(): Int = items.size
}
