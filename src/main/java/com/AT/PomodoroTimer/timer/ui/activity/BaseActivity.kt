package com.AT.PomodoroTimer.timer.ui.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import app.core.ThemeManager
import app.util.ActivityTracker
import app.util.LanguageUtils

/**
 * Base of the app's screens: applies the saved theme, stays registered in [ActivityTracker] while
 * alive (so a theme change recreates it), and offers the action bar and permission hooks.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and language are set before super.onCreate, which builds the window with them.
        setTheme(ThemeManager.getThemeResId())
        LanguageUtils.updateResources(this)
        super.onCreate(savedInstanceState)
        ActivityTracker.addActivity(this)
    }

    override fun onDestroy() {
        ActivityTracker.removeActivity(this)
        super.onDestroy()
    }

    /**
     * Whether the action bar shows the up arrow that closes this screen.
     */
    open fun shouldShowBackButton(): Boolean {
        return true
    }

    /**
     * The screen's action bar (the theme carries it), with the up arrow unless
     * [shouldShowBackButton] says no.
     */
    fun setupToolbar(): ActionBar {
        // Throws if the screen's theme gives it no action bar.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(shouldShowBackButton())
        return actionBar
    }

    /**
     * initToolbar and setupActionBar are other names for setupToolbar.
     */
    fun initToolbar(): ActionBar = setupToolbar()

    fun setupActionBar(): ActionBar = setupToolbar()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes this screen instead of navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val granted = mutableListOf<String>()
        val denied = mutableListOf<String>()
        // A result missing for a permission counts as denied. A mixed result calls both hooks,
        // granted first; an empty request calls neither.
        permissions.forEachIndexed { i, perm ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(perm) else denied.add(perm)
        }
        if (granted.isNotEmpty()) {
            onPermissionsGranted(requestCode, granted)
        }
        if (denied.isNotEmpty()) {
            onPermissionsDenied(requestCode, denied)
        }
    }

    open fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    open fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {}
}
