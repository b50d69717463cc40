/*
 * Handles the share sheet's broadcast and, only when the helper already exists, tells it to ignore
 * the next app start; before initialization the event is simply dropped.
 */
package com.telriro.premiumhelper.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.telriro.premiumhelper.PremiumHelper

/**
 * Told by the system share sheet which app the user picked: the app is left for another one, so
 * its next start is no relaunch.
 */
class ChooserReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (PremiumHelper.isInitialized()) PremiumHelper.getInstance().ignoreNextAppStart()
    }
}
