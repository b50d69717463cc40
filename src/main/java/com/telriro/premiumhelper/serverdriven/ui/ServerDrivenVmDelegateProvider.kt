/*
 * Creates the premium delegate for a server-driven paywall. It resolves layout URLs from the
 * configuration for this application and reduces them to a layout id. It fixes the paywall type to
 * SDUI and takes the screen mode from the application's current UI mode.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Application
import com.telriro.premium.base.PhPremiumUiSuccess
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumVMDelegate
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.serverdriven.loading.ServerDrivenUrlProvider
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.theme.currentUiMode
import kotlinx.coroutines.CoroutineScope

internal class ServerDrivenVmDelegateProvider(
    private val configuration: Configuration,
    private val application: Application,
    private val premiumHelper: PremiumHelper = PremiumHelper.getInstance()
) {
    /**
     * Called from ServerDrivenViewModel's initializer with viewModelScope and arguments from the
     * saved state.
     */
    fun createDelegate(scope: CoroutineScope, args: PremiumArgs): PremiumVMDelegate<PhPremiumUiSuccess> {
        // A new URL provider resolves the URLs on every call, so each delegate gets the layout id
        // for the configuration at creation time.
        val layoutId = ServerDrivenUrlProvider(configuration).resolveUrls(application).let {
            ServerDrivenUrlProvider.getLayoutId(it)
        }

        val paywallType = PaywallType.SDUI

        return PremiumVMDelegate(
            scope = scope,
            args = args,
            premiumHelper = premiumHelper,
            paywallType = paywallType,
            layoutId = layoutId,
            screenMode = application.currentUiMode()
        )
    }
}
