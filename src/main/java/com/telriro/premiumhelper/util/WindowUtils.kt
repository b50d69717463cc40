/*
 * Both functions work through the AndroidX insets controller of the activity's window;
 * setFullscreen also switches the decor to lay content out under the bars at the same moment the
 * bars hide.
 */
package com.telriro.premiumhelper.util

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Hides the system bars (they come back on a swipe) while [enabled], shows them otherwise. */
fun setImmersiveMode(activity: Activity, enabled: Boolean) {
    val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    if (enabled) {
        // A swipe shows the bars only for a moment, after which they hide again by themselves.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    } else {
        controller.show(WindowInsetsCompat.Type.systemBars())
    }
}

/** Lays the activity out behind the system bars and hides them when [fullscreen]. */
fun setFullscreen(activity: Activity, fullscreen: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(activity.window, !fullscreen)
    setImmersiveMode(activity, fullscreen)
}
