/*
 * Reuses the splash's wait for the helper but finishes instead of navigating, which uncovers the
 * screen that was underneath.
 */
package com.telriro.premiumhelper.ui.splash

/**
 * The splash shown when the app comes back from the background: it only waits for the helper and
 * returns to the screen below.
 */
open class WarmSplashActivity : PHSplashActivity() {
    override fun startMainActivity() {
        finish()
    }
}
