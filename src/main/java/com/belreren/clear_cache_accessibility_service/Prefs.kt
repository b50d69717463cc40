/*
 * Keeps a few typed settings in one private SharedPreferences file that init opens, named after
 * the app package. Each property reads and writes through an entry of the private Keys enum, and
 * that entry's name is the storage key. Reads go through prefs(), so an absent key or a missing
 * init returns the caller's default. Writes made before init are silently dropped. Plain setters
 * save in the background, and the Sync variants block until the write finishes.
 */
package com.belreren.clear_cache_accessibility_service

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object Prefs {
    /**
     * Stays null until init is called, and every Keys method checks it with ?. first.
     */
    private var sharedPreferences: SharedPreferences? = null

    fun getSharedPreferences(): SharedPreferences? {
        return sharedPreferences
    }

    // Notifications.
    var notificationTimeout: Long
        get() = Keys.NOTIFICATION_TIMEOUT.getLong(900L)
        set(value) = Keys.NOTIFICATION_TIMEOUT.setLong(value)
    /**
     * Defaults to 0 when the key has never been written.
     */
    var numberSuccessActionInRow: Int
        get() = Keys.NUMBER_SUCCESS_ACTION_IN_ROW.getInt(0)
        set(value) = Keys.NUMBER_SUCCESS_ACTION_IN_ROW.setInt(value)

    /**
     * Calling this again only swaps the reference, and values already written to the same file
     * stay there.
     */
    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(context.packageName + ".PREFS_NAME", Context.MODE_PRIVATE)
    }

    /**
     * Renaming or reordering-by-name an entry changes its key, so values saved under the old name
     * can no longer be read.
     */
    private enum class Keys {
        // Notifications.
        NOTIFICATION_TIMEOUT,
        NUMBER_SUCCESS_ACTION_IN_ROW;

        // Returns the preferences only when this key is stored in them.
        fun prefs() = sharedPreferences.takeIf {
            // A null reference gives false here, so takeIf yields null and the getters fall back
            // to the default.
            it?.contains(name) ?: false
        }

        /**
         * For example, getString("x") returns "x" when the key was never stored.
         */
        fun getString(defValue: String) = prefs()?.getString(name, defValue) ?: defValue

        fun setString(value: String) {
            // With no commit argument, edit applies the change asynchronously, so a read right
            // after sees the new value in memory before it reaches disk.
            sharedPreferences?.edit {
                putString(name, value)
            }
        }

        fun setStringSync(value: String) {
            // commit = true writes to disk on the calling thread before returning.
            sharedPreferences?.edit(commit = true) {
                putString(name, value)
            }
        }

        fun getInt(defValue: Int) = prefs()?.getInt(name, defValue) ?: defValue

        fun setInt(value: Int) {
            sharedPreferences?.edit {
                putInt(name, value)
            }
        }

        fun setIntSync(value: Int) {
            sharedPreferences?.edit(commit = true) {
                putInt(name, value)
            }
        }

        fun getFloat(defValue: Float) = prefs()?.getFloat(name, defValue) ?: defValue

        fun setFloat(value: Float) {
            sharedPreferences?.edit {
                putFloat(name, value)
            }
        }

        fun setFloatSync(value: Float) {
            sharedPreferences?.edit(commit = true) {
                putFloat(name, value)
            }
        }

        fun getLong(defValue: Long) = prefs()?.getLong(name, defValue) ?: defValue

        fun setLong(value: Long) {
            sharedPreferences?.edit {
                putLong(name, value)
            }
        }

        fun setLongSync(value: Long) {
            sharedPreferences?.edit(commit = true) {
                putLong(name, value)
            }
        }

        fun getBoolean(defValue: Boolean) = prefs()?.getBoolean(name, defValue) ?: defValue

        fun setBoolean(value: Boolean) {
            sharedPreferences?.edit {
                putBoolean(name, value)
            }
        }

        fun setBooleanSync(value: Boolean) {
            sharedPreferences?.edit(commit = true) {
                putBoolean(name, value)
            }
        }

        /**
         * Evaluates to null when init has not run.
         */
        fun remove() = sharedPreferences?.edit {
            remove(name)
        }

        fun removeSync() = sharedPreferences?.edit(commit = true) {
            remove(name)
        }
    }
}
