/*
 * Base view model for paywall screens. Offer loading, UI state and events go through a
 * PremiumVMDelegate, and PremiumOffersCoordinator maps the offers into PhPremiumUiSuccess. Whether
 * a one-time offer is available is read once, lazily. Together with the start-like-pro screen
 * type, it chooses the layout, the SKUs and the UI mapping. When that offer is shown, a one-day
 * countdown publishes timerText every second and closes the screen when time runs out.
 */
package com.telriro.premium.base

import android.app.Activity
import android.app.Application
import android.os.CountDownTimer
import android.text.format.DateUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premium.delegate.PremiumStateOwner
import com.telriro.premium.delegate.PremiumVMDelegate
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.PriceFormatter
import com.telriro.premiumhelper.util.theme.RuntimeContrastChecker
import com.telriro.premiumhelper.util.theme.currentUiMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class PremiumViewModel protected constructor(
    application: Application,
    savedStateHandle: SavedStateHandle,
    protected val premiumOffersCoordinator: PremiumOffersCoordinator = PremiumOffersCoordinator(
        context = application,
        priceFormatter = PriceFormatter(application),
        configuration = PremiumHelper.getInstance().configuration
    ),
) : AndroidViewModel(application), PremiumStateOwner<PhPremiumUiSuccess> {

    private var timer: CountDownTimer? = null

    /**
     * The lazy read queries the helper once, and every later check reuses that answer.
     */
    private val offersLoadedLazy = lazy { PremiumHelper.getInstance().getOneTimeOffer().isAvailable() }

    /**
     * layoutId is the resource name of the layout chosen by titleResId.
     */
    private val delegate: PremiumVMDelegate<PhPremiumUiSuccess> = PremiumVMDelegate(
        scope = viewModelScope,
        args = PremiumArgs.fromSavedState(savedStateHandle),
        paywallType = PaywallType.DEFAULT,
        layoutId = application.resources.getResourceName(titleResId),
        screenMode = application.currentUiMode()
    )

    override val uiState by delegate::uiState
    override val uiEvents by delegate::uiEvents
    val isOffersLoaded: Boolean get() = offersLoadedLazy.value
    val isStartLikePro: Boolean = delegate.screenType == PremiumScreenType.START_LIKE_PRO

    private val _timerText = MutableStateFlow<String?>(null)
    val timerText = _timerText.asStateFlow()

    /**
     * Start-like-pro mode comes first, then the one-time offer layout, and otherwise the regular
     * premium layout.
     */
    open val titleResId: Int
        get() = when {
            isStartLikePro -> PremiumHelper.getInstance().configuration.getStartLikeProScreenLayout()
            isOffersLoaded -> PremiumHelper.getInstance().configuration.getOneTimeOfferScreenLayout()
            else -> PremiumHelper.getInstance().configuration.getPremiumScreenLayout()
        }

    /**
     * The lambdas read isOffersLoaded and isStartLikePro when the delegate calls them, not when
     * they are created here.
     */
    init {
        delegate.loadOffers(
            skuProvider = { premiumOffersCoordinator.getConfiguredTexts(isOffersLoaded, isStartLikePro) },
            uiMapper = { offers -> premiumOffersCoordinator.createUiSuccess(offers, isOffersLoaded, isStartLikePro) },
            onLoaded = { handleOffersLoaded() },
        )
    }

    /**
     * CountDownTimer posts its ticks through a Handler on the thread that starts it, so the timer
     * is started on the main thread.
     */
    private suspend fun handleOffersLoaded() {
        if (isOffersLoaded && !isStartLikePro) {
            withContext(Dispatchers.Main.immediate) { startTimer() }
        }
    }

    /**
     * The guard keeps repeated loads from starting a second countdown. The offer is started before
     * its start time is read.
     */
    private fun startTimer() {
        if (timer != null) {
            return
        }
        PremiumHelper.getInstance().getOneTimeOffer().start()

        // The offer runs for one day from its start time
        val timeLeftMilliseconds = PremiumHelper.getInstance().preferences.getOneTimeOfferStartTime() +
                DateUtils.DAY_IN_MILLIS - System.currentTimeMillis()

        // Example: a start time one hour ago leaves 23 hours, which counts down in one-second
        // ticks.
        timer = object : CountDownTimer(timeLeftMilliseconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The modulo operations split the remaining time into clock fields. For example,
                // 3,723,000 ms shows "01:02:03".
                val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60

                _timerText.value = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    hours, minutes, seconds)
            }

            // The reference is cleared before closing, so a later startTimer could create a new
            // countdown.
            override fun onFinish() {
                timer = null
                close()
            }
        }.start()
    }

    open fun close(userClicked: Boolean = false) {
        delegate.handleClose(userClicked)
    }

    /**
     * Does nothing until at least one offer has loaded. The first offer is the one shown as the
     * main offer.
     */
    fun purchaseMainOffer(activity: Activity) {
        val mainOffer = delegate.offers.firstOrNull() ?: return
        delegate.purchase(mainOffer, activity)
    }

    /**
     * Runs the contrast check only in debug mode, and only when the configuration flag is on.
     */
    fun checkContrast(activity: AppCompatActivity) {
        PremiumHelper.getInstance().apply {
            if (isDebugMode() && configuration.get(BuildConfig.PH_ENABLE_CONTRAST_CHECKER))
                RuntimeContrastChecker().checkAppContrast(activity)
        }
    }

    /**
     * Cancelling stops ticks and the onFinish close from running after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
    }
}
