// Stand-in for Firebase Crashlytics: recorded exceptions and logs go to the Android log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun recordException(throwable: Throwable) {
        Log.w(TAG, "recordException", throwable)
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    /**
     * String only here; Crashlytics also has boolean and number overloads.
     */
    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "$key=$value")
    }

    fun setUserId(id: String) {
        Log.i(TAG, "userId=$id")
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()
        @JvmStatic fun getInstance() = instance
    }
}
