/*
 * Shows while the helper starts, suspending in lifecycleScope until it is ready or the timeout
 * passes, then hands over to startMainActivity, which subclasses can override. As a
 * NoRelaunchActivity it is ignored by the relaunch flow.
 */
package com.telriro.premiumhelper.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import kotlinx.coroutines.launch

/**
 * The app's launch screen: waits until the premium helper has started (purchases, ads; at most
 * SPLASH_TIMEOUT_MS), then opens the next screen: the start-like-pro offer on a non-premium first
 * start, else the app's main activity (named by the helper's configuration).
 */
open class PHSplashActivity : AppCompatActivity(), RelaunchCoordinator.NoRelaunchActivity {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            val helper = PremiumHelper.getInstance()
            // Returns after at most 10 s even when start-up has not finished; the coroutine is
            // cancelled along with the activity's lifecycle.
            helper.waitForInitComplete(SPLASH_TIMEOUT_MS)
            // Skips navigation when the splash is already finishing, so no screen opens after the
            // user has left.
            if (!isFinishing) startMainActivity()
        }
    }

    /** Opens the screen that follows the splash; apps may open another one. */
    open fun startMainActivity() {
        val helper = PremiumHelper.getInstance()
        // The start-like-pro offer goes only to a non-premium user who has not finished
        // onboarding; everyone else goes straight to the configured main screen.
        val intent = if (!helper.isPremium() && !helper.preferences.isOnboardingComplete()) {
            helper.routeManager.createStartLikeProIntent(this)
        } else {
            Intent(this, helper.configuration.activitiesConfig.mainActivityClass)
        }
        startActivityAndFinish(intent)
    }

    fun startActivityAndFinish(intent: Intent) {
        // Copies the extras the splash was launched with onto the next intent so they reach the
        // following screen; the empty Intent fallback keeps the call valid without a launch
        // intent.
        intent.putExtras(this.intent ?: Intent())
        startActivity(intent)
        finish()
    }

    private companion object {
        const val SPLASH_TIMEOUT_MS = 10_000L
    }
}
