/*
 * Hosts the server-driven paywall in Compose. On creation it obtains ServerDrivenViewModel, binds
 * the model's delegate through PremiumUiDelegate, collects uiState and hands each state to
 * ServerDrivenContent. When window focus changes, it turns fullscreen on or off according to the
 * configuration.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.ViewModelProvider
import com.telriro.ads.fullscreen.interstitial.NoAutoInterstitialActivity
import com.telriro.premium.delegate.PremiumUiDelegate
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.setFullscreen

class ServerDrivenActivity :
    AppCompatActivity(),
    RelaunchCoordinator.NoRelaunchActivity,
    NoAutoInterstitialActivity {

    @Composable
    private fun renderActivityContent(activity: ServerDrivenActivity) {
        // A new factory is built on every recomposition, but ViewModelProvider returns the instance
        // already stored for this activity, so state survives configuration changes.
        val viewModelFactory = ServerDrivenViewModel.factoryProducer(application)
        val viewModel: ServerDrivenViewModel = ViewModelProvider(activity, viewModelFactory)[ServerDrivenViewModel::class.java]

        // The renderer passed here is empty. What appears on screen comes from ServerDrivenContent
        // below, which follows uiState.
        PremiumUiDelegate(
            activity,
            viewModel.delegate,
            PremiumUiDelegate.PremiumUiRenderer.empty()
        )

        // Collection pauses while the lifecycle is below STARTED, so the screen does not react to
        // updates while it is stopped.
        val state by viewModel.uiState.collectAsStateWithLifecycle()

        ServerDrivenContent(state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called before setContent so the Compose content is laid out edge to edge.
        enableEdgeToEdge()

        setContent {
            renderActivityContent(this)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Requires the configuration value to be a Boolean, because the cast throws otherwise.
        val isPaywallFullscreen =
            PremiumHelper.getInstance().configuration.get(BuildConfig.PH_IS_PAYWALL_FULLSCREEN) as Boolean
        // Fullscreen applies only while the window has focus and the flag is on. Losing focus
        // always passes false.
        setFullscreen(
            this,
            hasFocus && isPaywallFullscreen
        )
    }
}
