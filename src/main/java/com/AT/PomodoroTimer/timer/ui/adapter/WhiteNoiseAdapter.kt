/*
 * Lists WhiteNoisePlayer's sounds, taken once at construction, and checks the one whose code
 * matches selectedCode. That code starts from the task's whiteNoiseCode. A tap moves the check to
 * the tapped sound, redraws every row, then tells the listener. The task itself is never written
 * here, and pro sounds can be selected like any other, so any limit on them rests with the
 * listener.
 */
package com.AT.PomodoroTimer.timer.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.WhiteNoisePlayer
import app.databinding.WhiteNoiseItemBinding
import app.timer.model.WhiteNoise
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.ui.BindingViewHolder

/**
 * Lists WhiteNoisePlayer's sounds; the task's sound is checked (then the tapped one), pro sounds
 * carry a mark.
 */
class WhiteNoiseAdapter(context: Context, task: Task) :
    RecyclerView.Adapter<WhiteNoiseAdapter.WhiteNoiseViewHolder>() {

    interface WhiteNoiseClickListener {
        fun onItemClick(position: Int, whiteNoise: WhiteNoise)
    }

    /**
     * The list is built once, so it stays the same for the adapter's lifetime.
     */
    private val whiteNoises = WhiteNoisePlayer(context).getWhiteNoises()
    /**
     * A copy of the task's code, which later taps replace without touching the task.
     */
    private var selectedCode = task.whiteNoiseCode
    private var clickListener: WhiteNoiseClickListener? = null

    fun setClickListener(listener: WhiteNoiseClickListener) {
        clickListener = listener
    }

    override fun getItemCount(): Int = whiteNoises.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhiteNoiseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_white_noise, parent, false)
        return WhiteNoiseViewHolder(view)
    }

    override fun onBindViewHolder(holder: WhiteNoiseViewHolder, position: Int) {
        val whiteNoise = whiteNoises[position]
        holder.binding.whiteNoiseTextView.text = whiteNoise.name
        // At most one row is checked, as long as sound codes are distinct.
        holder.binding.selectCheckBox.isChecked = whiteNoise.code == selectedCode
        holder.binding.shoppingCartImageView.visibility =
            if (whiteNoise.isProFeature) View.VISIBLE else View.GONE
    }

    inner class WhiteNoiseViewHolder(itemView: View) :
        BindingViewHolder<WhiteNoiseItemBinding>(itemView, { WhiteNoiseItemBinding.bind(itemView) }) {
        init {
            itemView.setOnClickListener(this)
        }

        // The check moves before the listener runs, for pro sounds as well.
        override fun onClick(v: View?) {
            val position = adapterPosition
            if (position < 0) return
            val whiteNoise = whiteNoises[position]
            selectedCode = whiteNoise.code
            // The full redraw unchecks the previously checked row.
            notifyDataSetChanged()
            clickListener?.onItemClick(position, whiteNoise)
        }
    }
}
