/*
 * Runs a paywall screen for the start-like-pro and relaunch screen types: it loads offers for a
 * list of SKUs on an IO dispatcher, publishes a mapped UI state through a StateFlow, starts
 * purchases and decides where the screen goes on close, reporting analytics at each step. The
 * state starts as Loading and becomes Success only when at least one offer loads; an empty result
 * or an exception only reports errors. Navigation goes out as one-shot events on a buffered
 * channel. A successful purchase calls handleClose, so the same navigation runs whether the user
 * dismisses the screen or buys.
 */
package com.telriro.premium.delegate

import android.app.Activity
import com.telriro.premium.base.PremiumUiEvent
import com.telriro.premium.base.PremiumUiState
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.billing.Offer
import com.telriro.premiumhelper.performance.PurchasesPerformanceTracker
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.getOrNull
import com.telriro.premiumhelper.util.theme.UiMode
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.single
import timber.log.Timber

/**
 * SS is the screen-specific state that the uiMapper passed to loadOffers builds from the loaded
 * offers.
 */
internal class PremiumVMDelegate<SS: Any>(
    private val scope: CoroutineScope,
    private val args: PremiumArgs,
    private val premiumHelper: PremiumHelper = PremiumHelper.getInstance(),
    private val performanceTracker: PurchasesPerformanceTracker = PurchasesPerformanceTracker.instance,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val paywallType: PaywallType = PaywallType.APP_DEFINED,
    private val layoutId: String? = null,
    private val screenMode: UiMode = UiMode.UNKNOWN
): PremiumStateOwner<SS> {
    companion object {
        private const val SOURCE_ONBOARDING = "onboarding"
        private const val SOURCE_RELAUNCH = "relaunch"
        private const val FLOW_START_LIKE_PRO = "start_like_pro"
        private const val FLOW_RELAUNCH = "relaunch"
    }

    /**
     * Holds the running purchase so that purchase can ignore new requests while one is active.
     */
    private var purchaseJob: Job? = null
    /**
     * Nothing here resets this to Loading, so after a first success a failed reload leaves the old
     * Success state visible.
     */
    private val mutableUiState: MutableStateFlow<PremiumUiState<SS>> = MutableStateFlow(PremiumUiState.Loading)
    override val uiState: StateFlow<PremiumUiState<SS>> = mutableUiState.asStateFlow()
    /**
     * trySend from the non-suspending handleClose succeeds while the buffer has room, even before
     * the screen starts collecting; receiveAsFlow hands each event to only one collector.
     */
    private val events = Channel<PremiumUiEvent>(Channel.BUFFERED)
    override val uiEvents = events.receiveAsFlow()
    /**
     * START_LIKE_PRO always reports "onboarding". Otherwise args.source is used, and a null source
     * falls back to "relaunch".
     */
    private val source = if (args.screenType == PremiumScreenType.START_LIKE_PRO) SOURCE_ONBOARDING else { args.source ?: SOURCE_RELAUNCH }
    val screenType = args.screenType

    /**
     * Written from the IO coroutine in loadOffers and read from other threads. The offers getter
     * returns this same list, not a copy.
     */
    private val mutableOffers = CopyOnWriteArrayList<Offer>()
    val offers: List<Offer>
        get() = mutableOffers

    /**
     * Runs once per delegate, so each construction for START_LIKE_PRO reports one open event.
     */
    init {
        if (args.screenType == PremiumScreenType.START_LIKE_PRO) {
            val response = premiumHelper.ads.lastGetConfigResponse
            val info = response?.info
            premiumHelper.analytics.onStartLikeProOpened(
                premiumHelper.configuration.get(BuildConfig.PH_MAIN_SKU),
                info?.responseCode,
                info?.responseTime,
                premiumHelper.shouldTryMarketPricing,
            )
        }
    }

    /**
     * Only a user click reports onPaywallClosed. onCloseAction runs before any navigation event is
     * sent.
     */
    fun handleClose(userClicked: Boolean = false, onCloseAction: (() -> Unit)? = null) {
        if (userClicked) {
            premiumHelper.analytics.onPaywallClosed(source, paywallType, layoutId, screenMode)
        }
        onCloseAction?.invoke()
        when (args.screenType) {
            PremiumScreenType.START_LIKE_PRO -> {
                premiumHelper.preferences.onboardingShown()
                // True only when the first offer is Offer.Real with non-null productDetails; an
                // empty list or any other offer kind gives false.
                var isFreeTrialOffer = offers.firstOrNull()?.let {
                    (it as? Offer.Real)?.productDetails != null
                } ?: false
                val showPremium = premiumHelper.mainLaunch
                val classToOpen = if (showPremium) {
                    premiumHelper.configuration.activitiesConfig.mainActivityClass
                } else {
                    premiumHelper.configuration.activitiesConfig.introActivityClass
                }
                // If no activity class is configured for the chosen branch, the screen just closes
                // and no intro event is logged.
                if (classToOpen == null) {
                    events.trySend(PremiumUiEvent.CloseScreen)
                } else {
                    if (!showPremium) premiumHelper.analytics.onIntroScreenOpened()
                    events.trySend(PremiumUiEvent.OpenNewScreen(classToOpen))
                }
                premiumHelper.analytics.onStartLikeProClosed(
                    premiumHelper.configuration.get(BuildConfig.PH_MAIN_SKU),
                    isFreeTrialOffer
                )
            }

            PremiumScreenType.RELAUNCH -> {
                premiumHelper.interstitialAdManager.notifyPremiumBuyerShown()
                events.trySend(PremiumUiEvent.CloseScreen)
            }
        }
    }

    fun loadOffers(
        skuProvider: suspend () -> List<String>,
        uiMapper: (List<Offer>) -> SS,
        onLoaded: (suspend () -> Unit)? = null
    ) {
        scope.launch(ioDispatcher) {
            try {
                performanceTracker.onLoadOffersStarted()
                val flow = if (args.screenType == PremiumScreenType.START_LIKE_PRO) FLOW_START_LIKE_PRO else FLOW_RELAUNCH
                performanceTracker.setPaywallFlow(flow)

                val offerSkUs = skuProvider.invoke()
                // Clearing before the fetch makes a reload replace the old offers, but readers see
                // an empty list until addAll runs.
                mutableOffers.clear()

                val obtainedOffers = mutableListOf<Offer>()

                offerSkUs.forEach { sku ->
                    val offer = premiumHelper.getOffer(sku).getOrNull().takeIf { it !is Offer.Failure }
                    if (offer == null) {
                        Timber.e("[PREMIUM_DELEGATE] failed to load offer for sku: $sku")
                    }
                    offer?.let(obtainedOffers::add)
                }

                mutableOffers.addAll(obtainedOffers)

                // Analytics use the first offer's SKU as the representative one.
                if (offers.isNotEmpty()) {
                    val firstOffer = offers.first()
                    if (args.screenType == PremiumScreenType.RELAUNCH) {
                        premiumHelper.analytics.onRelaunchOfferLoaded(firstOffer.sku)
                    }
                    val state = uiMapper.invoke(offers)
                    mutableUiState.value = PremiumUiState.Success(state)
                    premiumHelper.analytics.onPaywallShown(firstOffer.sku, source, paywallType, layoutId, screenMode)
                    // onLoaded runs only after the Success state is published, still on the IO
                    // dispatcher.
                    onLoaded?.invoke()
                } else {
                    Timber.v("[PREMIUM_DELEGATE] no offers fetched")
                    premiumHelper.analytics.onOffersLoadError("offer_not_loaded")
                }
            } catch (e: Exception) {
                Timber.e(e, "[PREMIUM_DELEGATE] exception")
                // For example, an IllegalStateException with message "x" gives
                // "IllegalStateException: x"; a null message leaves nothing after the colon.
                val error = "${e::class.simpleName}: ${e.message.orEmpty()}"
                premiumHelper.analytics.onOffersLoadError(error)
                premiumHelper.analytics.onPaywallError(
                    source,
                    offers.getOrNull(0)?.sku ?: "No sku",
                    paywallType,
                    error
                )
            } finally {
                // Runs on success, on an empty result and on an exception, so every start is
                // matched by a finish.
                performanceTracker.onLoadOffersFinished()
            }
        }
    }

    fun purchase(offer: Offer, activity: Activity) {
        // A second tap during an active purchase returns before any analytics are sent.
        if (purchaseJob?.isActive == true) return
        premiumHelper.analytics.onPurchaseStarted(source, offer.sku, paywallType, layoutId, screenMode)

        // In test mode an offer without a SKU just closes the screen
        if (premiumHelper.configuration.testMode && offer.sku.isEmpty()) {
            return handleClose()
        }
        // Launched on the scope's own dispatcher, not ioDispatcher.
        purchaseJob = scope.launch {
            // single() expects exactly one result from the purchase flow and throws if the flow
            // emits none or more than one.
            val result = premiumHelper.purchase(activity, offer).single()
            if (result.isSuccess) {
                // Only the last purchase in the result is reported; with no purchases, both it and
                // the orderId are null.
                val activePurchase = result.purchases?.lastOrNull()
                val orderId = activePurchase?.purchase?.orderId
                premiumHelper.analytics.onPurchaseSuccess(source, offer.sku, activePurchase, orderId, paywallType, layoutId, screenMode)
                // userClicked stays false, so a successful purchase closes the screen without a
                // paywall-closed event.
                handleClose()
            } else {
                premiumHelper.analytics.onPurchaseFailed(source, offer.sku, result.billingResult.responseCode, result.billingResult.debugMessage, paywallType, layoutId, screenMode)
            }
        }
    }

}
