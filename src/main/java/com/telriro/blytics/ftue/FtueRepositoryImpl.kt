/*
 * Keeps one boolean per event name in a private SharedPreferences file: markShown stores true,
 * written in the background by apply, and isShown returns false for names never marked.
 */
package com.telriro.blytics.ftue

import android.content.Context

class FtueRepositoryImpl(
    context: Context
) : FtueRepository {

    private val preferences = context.getSharedPreferences("ftue_analytics", Context.MODE_PRIVATE)

    override fun markShown(eventName: String) {
        preferences.edit()
            .putBoolean(eventName, true)
            .apply()
    }

    override fun isShown(eventName: String): Boolean {
        return preferences.getBoolean(eventName, false)
    }
}
