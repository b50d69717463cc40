/*
 * Reports whether the device is in television UI mode and its Build.MANUFACTURER contains a fixed
 * substring, ignoring case.
 */
package com.wireguard.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build

object Util {
    private fun hasTvUiMode(context: Context): Boolean {
        // A missing UiModeManager counts as not being a TV.
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
        return uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun isAmazonTv(context: Context): Boolean {
        return hasTvUiMode(context) && Build.MANUFACTURER.contains("amazon", ignoreCase = true);
    }
}
