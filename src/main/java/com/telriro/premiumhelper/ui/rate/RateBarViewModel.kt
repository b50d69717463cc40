/*
 * Drives the star-based rate bar. As stars are picked, the UI calls a showXStep method, which
 * rewrites a single UiState flow. Its click handlers push one-shot RateBarEvents through a
 * buffered channel and report analytics. Support addresses are read from configuration at
 * construction, and support is blocked if either one is blank. Two flags shared across the
 * handlers make only the first action log a rate event and let cancel report whether the user was
 * already sent to Google Play.
 */
package com.telriro.premiumhelper.ui.rate

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

internal class RateBarViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Exposed through receiveAsFlow, so each event reaches only one collector; trySend drops the
     * event instead of suspending when the buffer is full.
     */
    private val eventChannel = Channel<RateBarEvent>(Channel.BUFFERED)
    internal val events: Flow<RateBarEvent> = eventChannel.receiveAsFlow()

    /**
     * Read from saved state on first use; a missing "rate_source" key becomes "unknown".
     */
    private val rateSource = lazy { savedStateHandle.get<String>("rate_source") ?: "unknown" }
    private val configuration: Configuration = PremiumHelper.getInstance().configuration
    private val supportEmail: String = configuration.get(BuildConfig.PH_SUPPORT_EMAIL)
    private val supportVipEmail: String = configuration.get(BuildConfig.PH_SUPPORT_VIP_EMAIL)
    /**
     * Both addresses are required: a single blank email disables support for the whole screen and
     * selects the other title string.
     */
    private val supportUnavailable = supportEmail.isBlank() || supportVipEmail.isBlank()

    /**
     * Starts with no stars, no support or Google Play action, and the FAB hidden until a step
     * method runs.
     */
    private val mutableUiState = MutableStateFlow(
        UiState(
            oneStar = false,
            twoStars = false,
            threeStars = false,
            fourStars = false,
            fiveStars = false,
            canSupport = false,
            titleTextRes = if(supportUnavailable) R.string.s0 else R.string.w0,
            hideFab = true,
            canGooglePlay = false,
        )
    )

    /**
     * Set only by onGooglePlayClicked; a later cancel then reports RateUi.DIALOG instead of NONE.
     */
    private var sentToGooglePlay = false

    /**
     * Guards sendRateEvent so that only the first of cancel, support or Google Play is reported.
     */
    private var reportSent = false

    internal val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()

    init {
        PremiumHelper.getInstance().analytics.trackRateScreenShown()
    }

    private fun getRateSource(): String {
        return rateSource.value
    }

    /**
     * Stars fill up to the selected one, so the highest set star is the grade. Returns 0 when no
     * star is set.
     */
    private fun getSelectedGrade() = when {
        uiState.value.fiveStars -> 5
        uiState.value.fourStars -> 4
        uiState.value.threeStars -> 3
        uiState.value.twoStars -> 2
        uiState.value.oneStar -> 1
        else -> 0
    }

    /**
     * Send rate event
     * Helper method to avoid sending duplicate events
     *
     * @param action
     * @param value
     */
    private fun sendRateEvent(action: String, value: Int = 0) {
        if (reportSent)
            return
        reportSent = true

        val premiumHelper = PremiumHelper.getInstance()
        premiumHelper.analytics.trackRateEvent(
            grade = value,
            category = "stars",
            action = action,
            source = getRateSource(),
            sessionId = premiumHelper.sessionId
        )
    }

    fun onCancelClicked() {
        sendRateEvent("cancel")

        eventChannel.trySend(
            RateBarEvent.FlowCompleted(
                rateUi = if (sentToGooglePlay) RateHelper.RateUi.DIALOG else RateHelper.RateUi.NONE,
            )
        )
    }

    fun onSupportClicked() {
        // With a blank support email this is a no-op: no event and no analytics.
        if (supportUnavailable) {
            return
        }

        eventChannel.trySend(RateBarEvent.SendToSupport(supportEmail, supportVipEmail))

        val selectedGrade = getSelectedGrade()
        sendRateEvent("rate", selectedGrade)

        // Only five stars counts as positive; for example, grade 4 sets rate_intent to negative.
        if (selectedGrade > 4) {
            val premiumHelper = PremiumHelper.getInstance()
            premiumHelper.userProperties.setProperty("rate_intent", "positive")
            premiumHelper.analytics.trackRatePositive()
        } else {
            PremiumHelper.getInstance().userProperties.setProperty("rate_intent", "negative")
        }
        PremiumHelper.getInstance().analytics.trackRateCompleted()
    }

    fun onGooglePlayClicked() {
        // Google Play always counts as a positive intent whatever grade is selected, and
        // trackRateCompleted runs even when reportSent has already blocked the rate event.
        eventChannel.trySend(RateBarEvent.SendToGooglePlay())

        val premiumHelper = PremiumHelper.getInstance()
        premiumHelper.userProperties.setProperty("rate_intent", "positive")
        sendRateEvent("rate", getSelectedGrade())
        premiumHelper.analytics.trackRatePositive()
        premiumHelper.analytics.trackRateCompleted()
        sentToGooglePlay = true
    }

    /**
     * Each step method sets stars 1 to N and clears the rest, so the highest set star equals N,
     * which getSelectedGrade relies on; steps one to four offer support and show the FAB.
     */
    fun showFirstStep() {
        mutableUiState.update {
            it.copy(
                oneStar = true, twoStars = false, threeStars = false, fourStars = false, fiveStars = false,
                canSupport = true, hideFab = false, canGooglePlay = false
            )
        }
    }

    fun showSecondStep() {
        mutableUiState.update {
            it.copy(
                oneStar = true, twoStars = true, threeStars = false, fourStars = false, fiveStars = false,
                canSupport = true, hideFab = false, canGooglePlay = false
            )
        }
    }

    fun showThirdStep() {
        mutableUiState.update {
            it.copy(
                oneStar = true, twoStars = true, threeStars = true, fourStars = false, fiveStars = false,
                canSupport = true, hideFab = false, canGooglePlay = false
            )
        }
    }

    fun showFourthStep() {
        mutableUiState.update {
            it.copy(
                oneStar = true, twoStars = true, threeStars = true, fourStars = true, fiveStars = false,
                canSupport = true, hideFab = false, canGooglePlay = false
            )
        }
    }

    /**
     * Five stars switch the screen to the Google Play path and hide both support and the FAB.
     */
    fun showFinalStep() {
        mutableUiState.update {
            it.copy(
                oneStar = true, twoStars = true, threeStars = true, fourStars = true, fiveStars = true,
                canSupport = false, hideFab = true, canGooglePlay = true
            )
        }
    }

    companion object
}
