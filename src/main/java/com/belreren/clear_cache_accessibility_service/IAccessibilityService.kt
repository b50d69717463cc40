/*
 * Calls the manager makes on whichever service implementation it currently holds.
 */
package com.belreren.clear_cache_accessibility_service

import android.content.Context

interface IAccessibilityService {
    fun prepareNextApp()
    fun getAppPackageName(app: Any): String?
    fun resetService()
    val context: Context
}
