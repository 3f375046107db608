/*
 * Shows a slogan splash screen once per process, then opens the tutorial guide or the main screen
 * depending on AppSettings.shouldShowTutorialGuide. MainApplication.isInitialized records that the
 * splash has already run, so a later launch skips the layout and delay and forwards at once.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.MainApplication

class SplashActivity : BaseActivity() {
    private val handler = Handler()

    private fun navigateNext() {
        if (AppSettings.shouldShowTutorialGuide) {
            val intent = Intent(this@SplashActivity, TutorialGuideActivity::class.java)
            startActivity(intent)
        } else {
            MainActivity.launch(this@SplashActivity)
        }
    }

    /**
     * Back opens the home screen in a new task instead of finishing, so the splash stays where it
     * is.
     */
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title bar and fullscreen flags are set before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE) //will hide the title
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        // If the splash already ran in this process, the screen forwards straight away and
        // finishes without inflating the layout.
        if (MainApplication.isInitialized) {
            navigateNext()
            finish()
            return
        }
        setContentView(R.layout.activity_flash)
        val tvSlogan = findViewById<TextView>(R.id.tv_slogan)
        tvSlogan.text = getString(R.string.slogan)
        // After the delay it navigates, marks the process initialized, then finishes, so the
        // splash does not stay in the back stack.
        handler.postDelayed({
            navigateNext()
            MainApplication.isInitialized = true
            finish()
        }, SPLASH_DISPLAY_LENGTH.toLong())
    }

    // A screen recreated in the delay posts its own step; the old one's is dropped
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val SPLASH_DISPLAY_LENGTH = 1500 //millis
    }
}
