package com.telriro.premium

import android.content.Context
import android.content.Intent

/**
 * Public API for launching PremiumHelper screens.
 **/
interface PremiumRouteApi {
    /**
     * Creates an Intent for the Start Like A Pro Activity
     */
    fun createStartLikeProIntent(context: Context): Intent

    /**
     * Launches RelaunchActivity with the given context and source.
     */
    fun launchRelaunch(context: Context, source: String?)
}
