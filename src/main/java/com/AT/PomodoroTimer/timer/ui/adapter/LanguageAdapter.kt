/*
 * Shows language values as names from LanguageUtils and marks the one LanguageUtils reports as
 * current. A tap only hands the position and value to the listener. The mark moves once the saved
 * language changes and the rows are bound again, for example through setLanguages.
 */
package com.AT.PomodoroTimer.timer.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LanguageItemBinding
import app.util.LanguageUtils
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.BindingViewHolder

/**
 * Lists the languages by name; the saved one is marked.
 */
class LanguageAdapter : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private var languages: List<String> = emptyList()
    private var onLanguageSelected: ((position: Int, language: String) -> Unit)? = null

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setLanguages(languages: List<String>) {
        this.languages = languages
        notifyDataSetChanged()
    }

    fun setOnLanguageSelected(listener: (position: Int, language: String) -> Unit) {
        onLanguageSelected = listener
    }

    override fun getItemCount(): Int = languages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_language, parent, false)
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        holder.binding.languageNameTextView.text =
            LanguageUtils.getLanguageName(holder.itemView.context, language)
        // The value is compared with the current language at bind time, so rows that are not
        // rebound keep their old mark.
        holder.binding.selectImageView.visibility =
            if (language == LanguageUtils.getCurrentLanguage()) View.VISIBLE else View.GONE
    }

    inner class LanguageViewHolder(itemView: View) :
        BindingViewHolder<LanguageItemBinding>(itemView, { LanguageItemBinding.bind(itemView) }) {
        init {
            // BindingViewHolder acts as the click listener, and onClick below serves the whole
            // row.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A position of -1 means the row is unbound or its position is pending, and the tap is
            // dropped.
            val position = adapterPosition
            if (position < 0) return
            onLanguageSelected?.invoke(position, languages[position])
        }
    }
}
