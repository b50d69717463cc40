// Stand-in for Firebase Analytics: events and user properties go to the Android log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    /**
     * Any name is logged here, while Firebase Analytics drops events whose names are invalid or
     * reserved.
     */
    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "event $name $params")
    }

    fun setUserId(id: String?) {
        Log.i(TAG, "userId=$id")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "property $name=$value")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()
        @JvmStatic fun getInstance(context: Context) = instance
    }
}
