/*
 * Lists the available languages and applies the one the user taps. The choice is saved first;
 * after that, either the whole process is ended or the new locale is applied in place, refreshed,
 * and this screen closes. shouldShowBackButton returns false, so the toolbar gets no back button.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Bundle
import android.os.Process
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ChooseLanguageBinding
import app.util.LanguageUtils
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.adapter.LanguageAdapter

class ChooseLanguageActivity : BaseActivity() {

    private lateinit var binding: ChooseLanguageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChooseLanguageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    override fun shouldShowBackButton(): Boolean {
        return false
    }

    private fun initViews() {
        setupToolbar().setTitle(getString(R.string.title_choose_language))

        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        val languageAdapter = LanguageAdapter()
        languageAdapter.setLanguages(LanguageUtils.getLanguages())
        languageAdapter.setOnLanguageSelected { position, language ->
            LanguageUtils.saveLanguage(language)

            // Position 0 kills the process instead of updating in place, so the saved setting is
            // only picked up when the app next starts. Any other position sets that locale, calls
            // refresh and closes this screen.
            if (position == 0) {
                Process.killProcess(Process.myPid())
            } else {
                LanguageUtils.applyLocale(LanguageUtils.getLocale(language))
                LanguageUtils.refresh()
                finish()
            }
        }

        binding.recyclerView.adapter = languageAdapter
    }
}
