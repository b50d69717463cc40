/*
 * Reads the id from private shared preferences and creates and saves a random UUID only when none
 * is stored; the lock keeps two concurrent first calls on one instance from making different ids.
 */
package com.telriro.premiumhelper.util

import android.content.Context
import java.util.UUID

/** A random id of this app install, made on first use and kept. */
class AppInstanceId(context: Context) {
    private val prefs = context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE)

    @Synchronized
    fun get(): String = prefs.getString(KEY, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY, it).apply() }

    private companion object {
        const val KEY = "app_instance_id"
    }
}
