/*
 * Lets the user choose an app theme from a three-column grid of coloured swatches. ThemeAdapter
 * starts with the saved theme selected, and on each tap it records the tapped theme and rebinds
 * the grid so the check mark moves. Nothing is stored until the confirm button passes the
 * adapter's selection to ThemeManager and logs its name, while cancel simply closes without
 * saving.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeManager
import app.util.EventLogger
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.view.RoundBackgroundImageView

class ThemePickerDialog : BaseDialog() {

    override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_view_choose_theme, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = GridLayoutManager(context, 3)
        }
        // Inside apply, setSelectedTheme resolves to this adapter, so a tap only changes the
        // pending selection.
        val adapter = ThemeAdapter(ThemeManager.getSavedTheme()).apply {
            setOnItemClickListener { _, theme ->
                setSelectedTheme(theme)
            }
        }
        recyclerView.adapter = adapter

        return AlertDialog.Builder(context).apply {
            setTitle(R.string.dialog_title_choose_theme)
            setView(view)
            setPositiveButton(R.string.btn_confirm, DialogInterface.OnClickListener { _, _ ->
                ThemeManager.setTheme(adapter.getSelectedTheme());
                EventLogger.logEvent("s_choose_theme", Bundle().apply {
                    putString("theme_name", adapter.getSelectedTheme().name);
                })
                dismiss()
            })
            setNegativeButton(R.string.btn_cancel, null)
        }.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the pending choice, and its positions index into the list from ThemeManager.getThemes,
     * which is read once when the adapter is built.
     */
    private class ThemeAdapter(initialTheme: ThemeManager.AppTheme) : RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {

        private var selectedTheme = initialTheme
        private val themes = ThemeManager.getThemes()
        private var itemClickListener: ((position: Int, theme: ThemeManager.AppTheme) -> Unit)? = null

        inner class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val themeIcon: RoundBackgroundImageView
            val selectedIcon: ImageView

            init {
                themeIcon = itemView.findViewById(R.id.iv_theme_icon)
                selectedIcon = itemView.findViewById(R.id.iv_selected)
                itemView.setOnClickListener {
                    // adapterPosition is negative while the holder is not bound to an item, so
                    // such clicks are dropped instead of indexing themes out of range.
                    if (adapterPosition >= 0) {
                        itemClickListener?.invoke(adapterPosition, themes[adapterPosition])
                    }
                }
            }
        }

        fun setOnItemClickListener(listener: (Int, ThemeManager.AppTheme) -> Unit) {
            itemClickListener = listener
        }

        fun setSelectedTheme(theme: ThemeManager.AppTheme) {
            selectedTheme = theme
            // Rebinds every item, since the old and new check marks can be anywhere in the grid.
            notifyDataSetChanged()
        }

        fun getSelectedTheme(): ThemeManager.AppTheme {
            return selectedTheme
        }

        override fun getItemCount(): Int {
            return themes.size
        }

        override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
            val theme = themes[position]
            val context = holder.itemView.context;
            // Each theme maps to its own primary colour resource, for example Blue to bluePrimary.
            when(theme) {
                ThemeManager.AppTheme.Default -> {
                    holder.themeIcon.setRoundBackgroundColor(ContextCompat.getColor(context, R.color.redPrimary))
                }
                ThemeManager.AppTheme.Blue ->{
                    holder.themeIcon.setRoundBackgroundColor(ContextCompat.getColor(context, R.color.bluePrimary))
                }
                ThemeManager.AppTheme.Yellow -> {
                    holder.themeIcon.setRoundBackgroundColor(ContextCompat.getColor(context, R.color.yellowPrimary))
                }
                ThemeManager.AppTheme.Green -> {
                    holder.themeIcon.setRoundBackgroundColor(ContextCompat.getColor(context, R.color.greenPrimary))
                }
                ThemeManager.AppTheme.Pink -> {
                    holder.themeIcon.setRoundBackgroundColor(ContextCompat.getColor(context, R.color.pinkPrimary))
                }
                ThemeManager.AppTheme.Purple -> {
                    holder.themeIcon.setRoundBackgroundColor(ContextCompat.getColor(context, R.color.purplePrimary))
                }
            }

            // Only the item equal to the pending selection shows the check mark, and all others
            // are set to GONE so recycled views do not keep a stale one.
            holder.selectedIcon.visibility = if (selectedTheme == theme) View.VISIBLE else View.GONE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
            // Inflated with the parent but not attached, because RecyclerView adds the view
            // itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_item_theme, parent, false)
            return ThemeViewHolder(view)
        }

    }
}
