/*
 * Builds the Analytics object from an AnalyticsEngine, an FtueManager that wraps that same engine,
 * and a SingularManager that is created only when configuration enables it. It also derives a day
 * count from a purchase timestamp.
 */
package com.telriro.premiumhelper

import android.app.Application
import com.telriro.analytics.AnalyticsEngine
import com.telriro.analytics.FtueManager
import com.telriro.analytics.SingularManager
import com.telriro.premiumhelper.app_utils.ExternalUtils
import com.telriro.premiumhelper.billing.ActivePurchaseInfo
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.ui.settings.secret.dialog.DebugDataLogger
import com.telriro.premiumhelper.util.AppInstanceId
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.ZoneId
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal fun createAnalytics(
    application: Application,
    scope: CoroutineScope,
    configuration: Configuration,
    utils: ExternalUtils,
    appInstanceId: AppInstanceId,
    debugDataLogger: DebugDataLogger,
): Analytics {
    val analyticsEngine = AnalyticsEngine(application, utils, debugDataLogger, scope)
    val ftueManager = FtueManager(application, analyticsEngine)
    // Comparing with true makes a null configuration value count as disabled, so Analytics then
    // receives a null SingularManager.
    val singularManager = if (configuration.get(BuildConfig.PH_SINGULAR_ENABLED) == true) {
        SingularManager(application, scope, appInstanceId)
    } else {
        Timber.d("[SingularManager] Singular disabled by configuration (PH_SINGULAR_ENABLED=false).")
        null
    }
    return Analytics(analyticsEngine, ftueManager, singularManager)
}

internal val ActivePurchaseInfo.daysSincePurchase: Int
    get() {
        val jodaTimeZone = TimeZone.getDefault().toZoneId()
        // The epoch-millisecond purchase time becomes a calendar date in the device's default
        // zone, the same zone LocalDate.now uses, before the two dates are compared.
        val purchaseTimeAsLocaleDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(purchaseTime), jodaTimeZone).toLocalDate()
        return Period.between(purchaseTimeAsLocaleDate, LocalDate.now()).days
    }
