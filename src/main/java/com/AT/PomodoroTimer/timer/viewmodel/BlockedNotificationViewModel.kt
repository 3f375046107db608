/*
 * Keeps blocked notifications in shared preferences as JSON and exposes them as a state flow that
 * starts with what was stored. Deleting reloads the stored list, removes the item, writes the
 * whole array back and publishes the new list only after the write succeeds, so the flow never
 * shows a list that failed to save. The selection lives in memory only.
 */
package com.AT.PomodoroTimer.timer.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.AT.PomodoroTimer.extensions.BlockedListState
import com.AT.PomodoroTimer.timer.database.BlockedNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * The blocked notifications, kept as a JSON array in the shared preferences file [STORE] under
 * [KEY] (objects with "packageName" and "description").
 */
class BlockedNotificationViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences(STORE, Context.MODE_PRIVATE)
    private val state = MutableStateFlow<BlockedListState>(BlockedListState.Success(load()))
    val blockedNotifications: Flow<BlockedListState> = state
    var selectedNotification: BlockedNotification? = null
        private set

    suspend fun deleteNotification(item: BlockedNotification): Boolean {
        val items = load()
        // Returns false without writing when no stored item equals the given one.
        if (!items.remove(item)) return false
        val array = JSONArray()
        items.forEach {
            array.put(JSONObject().put("packageName", it.packageName).put("description", it.description))
        }
        if (!prefs.edit().putString(KEY, array.toString()).commit()) return false
        state.value = BlockedListState.Success(items)
        return true
    }

    fun selectNotification(item: BlockedNotification) {
        selectedNotification = item
    }

    private fun load(): MutableList<BlockedNotification> {
        // A missing key reads as an empty array. Text that is not an array of objects with both
        // strings makes this throw, and the constructor with it.
        val array = JSONArray(prefs.getString(KEY, null) ?: "[]")
        return MutableList(array.length()) {
            val json = array.getJSONObject(it)
            BlockedNotification(json.getString("packageName"), json.getString("description"))
        }
    }

    companion object {
        const val STORE = "blocked_notifications"
        const val KEY = "items"
    }
}
