/*
 * Turns the app-wide AppCompat night-mode setting into a UiMode, reading the device configuration
 * whenever the setting defers to it. JvmName fixes the Java class name these functions are reached
 * through.
 */
@file:JvmName("UiModeKt")

package com.telriro.premiumhelper.util.theme

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

/**
 * Only explicit yes and no decide the mode directly. Battery-based, follow-system and any other
 * value fall through to systemUiMode, which yields only DARK or LIGHT, so UNKNOWN never comes
 * back.
 */
fun Context.currentUiMode(): UiMode {
    val nightMode = AppCompatDelegate.getDefaultNightMode()
    return when (nightMode) {
        AppCompatDelegate.MODE_NIGHT_YES -> UiMode.DARK
        AppCompatDelegate.MODE_NIGHT_NO -> UiMode.LIGHT
        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY -> systemUiMode()
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> systemUiMode()
        else -> systemUiMode()
    }
}

fun Context.systemUiMode(): UiMode {
    return if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
        UiMode.DARK
    } else {
        UiMode.LIGHT
    }
}
