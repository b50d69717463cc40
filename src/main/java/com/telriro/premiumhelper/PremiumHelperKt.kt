/*
 * Builds the app-wide lifecycle observers for a PremiumHelper. The internal functions at the top
 * only delegate to private builders and helpers below them. The analytics observer waits for the
 * first resumed activity and fetches the install referrer on the IO dispatcher. It then reads the
 * launch source from that activity's intent, removing the extras it reads, and resolves history
 * purchases before reporting app start. The purchase observer refreshes billing on foreground
 * under a time cap. The relaunch observer tracks cold starts, skips onboarding after an update and
 * clears the isNextAppStartIgnored flag that the analytics observer also reads, so the order of
 * their onStart calls decides whether analytics sees that flag.
 */
package com.telriro.premiumhelper

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter
import com.telriro.premiumhelper.util.InstallReferrer
import com.telriro.premiumhelper.util.PremiumHelperUtils
import com.telriro.premiumhelper.util.TimeCapping
import com.telriro.premiumhelper.util.isSuccess
import com.telriro.premiumhelper.util.onFailure
import com.telriro.premiumhelper.util.onSuccess
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

internal fun createAnalyticsObserver(
    helper: PremiumHelper,
    application: Application,
    scope: CoroutineScope,
    referrer: InstallReferrer,
    getScreenName: () -> String,
    shouldSkipBackground: () -> Boolean
): DefaultLifecycleObserver {
    return buildAnalyticsObserver(helper, application, scope, referrer, getScreenName, shouldSkipBackground)
}

@OptIn(ExperimentalCoroutinesApi::class)
internal fun <T> completedValueOrNull(deferred: Deferred<T>): T? = completedValueIfSuccess(deferred)

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun awaitFirstActivity(application: Application): CompletableDeferred<Activity> =
    deferFirstActivityResume(application)

internal fun getLaunchSource(intent: Intent): String? = extractLaunchSource(intent)

internal fun createPurchaseRefreshObserver(
    helper: PremiumHelper,
    scope: CoroutineScope,
    capping: TimeCapping
): DefaultLifecycleObserver {
    return buildPurchaseRefreshObserver(helper, scope, capping)
}

internal fun createRelaunchObserver(
    helper: PremiumHelper,
    application: Application
): DefaultLifecycleObserver {
    return buildRelaunchObserver(helper, application)
}

internal suspend fun resolveHistoryPurchases(helper: PremiumHelper): Boolean =
    doResolveHistoryPurchases(helper)

private fun buildAnalyticsObserver(
    helper: PremiumHelper,
    application: Application,
    scope: CoroutineScope,
    referrer: InstallReferrer,
    getScreenName: () -> String,
    shouldSkipBackground: () -> Boolean
): DefaultLifecycleObserver {
    return object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // A start flagged to be ignored reports nothing; the relaunch observer resets that
            // flag.
            if (helper.preferences.isNextAppStartIgnored()) return

            scope.launch {
                // Registering before the referrer fetch lets a resume that happens during the IO
                // call still complete the deferred, which ends with this launched coroutine.
                val firstActivity = awaitFirstActivity(application)

                val referrerValue = withContext(Dispatchers.IO) {
                    referrer.fetchReferrer()
                }

                // The install referrer is reported only on the first start of a fresh install, not
                // on the first start after an update.
                if (helper.preferences.isFirstStart() && !PremiumHelperUtils.isAppUpdated(application)) {
                    helper.analytics.trackInstallReferrer(referrerValue)
                }

                // Awaiting suspends until an activity resumes; with a null intent or no recognised
                // extra the source is "launcher".
                helper.analytics.trackAppStart(
                    firstActivity.await().intent?.let { getLaunchSource(it) } ?: "launcher",
                    referrerValue,
                    helper.preferences.getActivePurchaseInfo(),
                    resolveHistoryPurchases(helper)
                )
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            val screenName = getScreenName()

            // The background event is sent only while in the first start and when the skip check
            // is false; session end is always tracked.
            if (helper.preferences.isFirstStart() && !shouldSkipBackground()) {
                helper.analytics.trackSessionEvent(screenName, "background")
            }

            helper.analytics.trackSessionEnd(screenName)
        }
    }
}

/**
 * Gives the value only when the deferred has completed without an exception; pending, failed or
 * cancelled deferreds all give null, as does a completed value that is itself null.
 */
@OptIn(ExperimentalCoroutinesApi::class)
private fun <T> completedValueIfSuccess(deferred: Deferred<T>): T? {
    if (deferred.isCompleted && deferred.getCompletionExceptionOrNull() == null) {
        return deferred.getCompleted()
    }
    return null
}

@OptIn(ExperimentalCoroutinesApi::class)
private suspend fun deferFirstActivityResume(application: Application): CompletableDeferred<Activity> {
    val deferred = CompletableDeferred<Activity>()
    lateinit var callbacks: ActivityLifecycleCallbacksAdapter

    callbacks = object : ActivityLifecycleCallbacksAdapter() {
        override fun onActivityResumed(activity: Activity) {
            deferred.complete(activity)
        }
    }

    application.registerActivityLifecycleCallbacks(callbacks)
    // Runs on completion or cancellation, so the callback is removed either way and cannot fire
    // after the result is set.
    deferred.invokeOnCompletion {
        application.unregisterActivityLifecycleCallbacks(callbacks)
    }
    // Stop waiting when the calling coroutine ends
    coroutineContext.job.invokeOnCompletion {
        deferred.cancel()
    }

    return deferred
}

private fun extractLaunchSource(intent: Intent): String? {
    // Branches are tried in order, so an intent with notification=true and app_launch_source="x"
    // yields "notification"; a non-string app_launch_source yields null.
    val source = when {
        intent.getBooleanExtra("notification", false) -> "notification"
        intent.getBooleanExtra("widget", false) -> "widget"
        intent.getBooleanExtra("shortcut", false) -> "shortcut"
        intent.hasExtra("app_launch_source") -> intent.getStringExtra("app_launch_source")
        else -> null
    }

    // All four extras are removed whichever branch matched, so the same intent object is not
    // reported with that source again.
    intent.removeExtra("notification")
    intent.removeExtra("widget")
    intent.removeExtra("shortcut")
    intent.removeExtra("app_launch_source")

    return source
}

private fun buildPurchaseRefreshObserver(
    helper: PremiumHelper,
    scope: CoroutineScope,
    capping: TimeCapping
): DefaultLifecycleObserver {
    return object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // Even when a refresh is due, the capping decides whether the launch runs; a skipped
            // refresh is not queued.
            if (helper.shouldRefreshPurchases()) {
                // Refresh purchases, rate-limited by the time capping
                capping.runIfAllowed { scope.launch { helper.billing.refreshPurchases() } }
            }
        }
    }
}

private fun buildRelaunchObserver(
    helper: PremiumHelper,
    application: Application
): DefaultLifecycleObserver {
    return object : DefaultLifecycleObserver {
        /**
         * True from onCreate until the first onStop, so only the first foreground after creation
         * is reported as a cold start.
         */
        private var coldStart = false
        override fun onCreate(owner: LifecycleOwner) {
            coldStart = true
        }

        override fun onStart(owner: LifecycleOwner) {
            Timber.tag("PremiumHelper").i(
                " *********** APP IS FOREGROUND: ${
                    helper.preferences.getAppStartCounter()
                } " +
                        "COLD START: $coldStart " +
                        "*********** "
            )

            // On the first start after an update, onboarding, relaunch and intro are marked
            // complete and relaunch is finished with skipRelaunch, bypassing the ignore-flag
            // handling below.
            if (helper.preferences.isFirstStart() && PremiumHelperUtils.isAppUpdated(application)) {
                Timber.tag("PremiumHelper").w("App was just updated - skipping onboarding and intro!")
                helper.preferences.markOnboardingComplete()
                helper.preferences.markRelaunchComplete()
                helper.preferences.putValue("intro_complete", true)
                helper.relaunchCoordinator.completeRelaunch(skipRelaunch = true)
                return
            }

            // An ignored start is consumed here: the flag is cleared so the next foreground is
            // handled normally.
            if (!helper.preferences.isNextAppStartIgnored()) {
                helper.relaunchCoordinator.onAppForeground(coldStart)
            } else {
                helper.preferences.setNextAppStartIgnored(false)
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            Timber.tag("PremiumHelper").i(" *********** APP IS BACKGROUND *********** ")
            coldStart = false
        }
    }
}

private suspend fun doResolveHistoryPurchases(helper: PremiumHelper): Boolean {
    // Only a stored true short-circuits; a stored false leads to a new load each time.
    if (helper.preferences.hasHistoryPurchases()) {
        return true
    }

    // On success the loaded flag is stored in preferences and on failure the error is logged; the
    // result is the success state of the load.
    return helper.loadHistoryPurchases().onSuccess { hasHistoryPurchase ->
        helper.preferences.setHasHistoryPurchases(hasHistoryPurchase)
    }.onFailure { failure ->
        Timber.tag("PremiumHelper").e(failure.error, "Failed to update history purchases")
    }.isSuccess()
}
