/*
 * Backs the server-driven paywall screen by merging the offer state from a premium delegate with
 * the server-supplied layout into one JsonViewState stream. Property initializers run in
 * declaration order, so the delegate and isStartLikePro already exist when uiState is built. The
 * combined flow is shared eagerly in viewModelScope, so collection starts during construction, and
 * the delegate's onStart hook triggers offer loading. The close and CTA callbacks placed in each
 * state route user actions back to the delegate.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.telriro.premium.base.PremiumOffersCoordinator
import com.telriro.premium.base.PremiumUiState
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premium.delegate.PremiumVMDelegate
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.serverdriven.ServerDrivenLayoutManager
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.PriceFormatter
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

internal class ServerDrivenViewModel(
    private val application: Application,
    private val savedStateHandle: SavedStateHandle,
    private val layoutManager: ServerDrivenLayoutManager,
    private val premiumOffersCoordinator: PremiumOffersCoordinator = PremiumOffersCoordinator(
        context = application,
        priceFormatter = PriceFormatter(application),
        configuration = PremiumHelper.getInstance().configuration
    ),
    private val coordinator: RelaunchCoordinator = PremiumHelper.getInstance().relaunchCoordinator,
    vmDelegateProvider: ServerDrivenVmDelegateProvider = ServerDrivenVmDelegateProvider(
        PremiumHelper.getInstance().configuration,
        application
    ),
) : ViewModel() {
    private val relaunch: Boolean by lazy {
        coordinator.isFromRelaunch
    }

    /**
     * Built from arguments restored from the saved state, so a recreated ViewModel gets the same
     * screen arguments.
     */
    val delegate = vmDelegateProvider.createDelegate(
        scope = viewModelScope,
        args = PremiumArgs.fromSavedState(savedStateHandle)
    )

    /**
     * Computed once and passed to both the text provider and the UI mapper below, so both use the
     * same start-like-pro choice.
     */
    val isStartLikePro = delegate.screenType == PremiumScreenType.START_LIKE_PRO

    init {
        Timber.v("[SERVER_DRIVEN] init, ${this.hashCode()}")
    }

    /**
     * combine emits nothing until both the delegate state and the layout have emitted, so the
     * screen shows Loading until then; the single eager collection makes loadOffers run once per
     * ViewModel.
     */
    val uiState: StateFlow<JsonViewState> = combine(
        flow = delegate.uiState.onStart {
            delegate.loadOffers(
                skuProvider = {
                    premiumOffersCoordinator.getConfiguredTexts(isOneTimeOfferAvailable = false, isStartLikeAPro = isStartLikePro)
                },
                uiMapper = { texts ->
                    premiumOffersCoordinator.createUiSuccess(texts, isOneTimeOfferAvailable = false, isStartLikePro = isStartLikePro)
                }
            )
        },
        flow2 = layoutManager.layout
    ) { layoutState, config ->
        Timber.d("[SERVER_DRIVEN] uiState: $layoutState, layoutState.variables: ${config?.variables}")
        // A null layout gives NoLayout whatever the offer state is; with a layout, priceText is
        // empty unless the delegate state is Success, for example while offers are still loading.
        config?.let {
            JsonViewState.PremiumJsonViewState(
                layoutWithVariables = config,
                onCloseButtonClick = ::closeAction,
                onCtaButtonClick = ::ctaAction,
                priceText = (layoutState as? PremiumUiState.Success)?.data?.priceText.orEmpty()
            )
        } ?: run {
            Timber.w("[SERVER_DRIVEN] layoutState is null")
            JsonViewState.NoLayout
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, JsonViewState.Loading)

    private fun closeAction() {
        // Passes true explicitly, whereas the CTA fallback below calls handleClose with its
        // default argument.
        delegate.handleClose(true)
    }

    // Buys the first loaded offer, or closes the screen when there is none.
    private fun ctaAction(activity: Activity) {
        delegate.offers.firstOrNull()?.let { product ->
            delegate.purchase(product, activity)
        } ?: delegate.handleClose()
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds a ServerDrivenViewModel, which the
         * unchecked cast relies on.
         */
        fun factoryProducer(context: Context): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // Uses the application context, so the ViewModel keeps no reference to an
                    // Activity.
                    val application = context.applicationContext as Application
                    val savedStateHandle = extras.createSavedStateHandle()
                    // Throws IllegalArgumentException when PremiumHelper returns no layout
                    // manager, so the screen can only be opened after one exists.
                    val layoutManager = requireNotNull(PremiumHelper.getInstance().getServerDrivenLayoutManager())
                    return ServerDrivenViewModel(
                        application = application,
                        savedStateHandle = savedStateHandle,
                        layoutManager = layoutManager
                    ) as T
                }
            }
        }
    }
}
