/*
 * Runs the billing view models and BillingRepository against BillingStandIn, which setUp resets
 * and each test then seeds with its own products and purchases. All observers are tied to one
 * hand-made lifecycle owner held in RESUMED, and billing results arrive asynchronously, so every
 * test polls with waitFor until the expected value shows up. Each test registers its observers
 * first, then calls initSubscribe and initBilling. The VPN test also starts a BackendServer on a
 * free port and points RestClient at it through a system property, which finally clears so later
 * tests get the default base URL again.
 */
package code.billing

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import code.SuperCleanerApp
import code.data.BuyDisableAds
import code.data.adapters.buyPlanVpn.BuyPlanVpn
import code.data.adapters.buyPlanVpn.BuyPlanVpnInfo
import code.network.api.Account
import code.network.api.RestClient
import code.network.backend.BackendServer
import code.utils.Preferences
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingStandIn
import com.belreren.billing_google_play_wrapper.BillingError
import com.belreren.billing_google_play_wrapper.BillingRepository
import com.belreren.billing_google_play_wrapper.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The billing view models load products and purchases from the Play Billing stand-in (which
 * answers unpaid) and, for VPN plans, check purchases with the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingViewModelTest {

    /**
     * Product id of the no-ads subscription, used to seed and look up purchases. Two tests load it
     * without adding it, so BillingStandIn must already offer it after reset.
     */
    private val noAdsId = "com.belreren.pay.subscription_no_ads.offer_1"

    /**
     * LiveData delivers to an observer only while its owner is at least STARTED, so setUp moves
     * this registry to RESUMED before every test.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Before
    fun setUp() {
        // Drops products and purchases seeded by an earlier test, so each test starts from the
        // same store contents.
        BillingStandIn.reset()
        owner.registry.currentState = Lifecycle.State.RESUMED
    }

    /**
     * Polls condition for up to five seconds, idling the main looper each round so queued LiveData
     * dispatches and callbacks run. On timeout it returns without failing, which is why every call
     * is followed by an assertion that reports what went wrong.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Gives background billing threads time to post results before the next check.
            Thread.sleep(10)
        }
    }

    /**
     * Builds the view model on a fresh BillingRepository and sets both load flags here, before any
     * test calls initBilling, so setup loads in-app products and subscriptions alike.
     */
    private fun disableAdsViewModel(): DisableAdsViewModel {
        val app = RuntimeEnvironment.getApplication()
        return DisableAdsViewModel(app, BillingRepository(app)).apply {
            loadInAppOnSetup = true
            loadSubscriptionsOnSetup = true
        }
    }

    @Test
    fun noAdsOfferTakesTheStorePrice() {
        val viewModel = disableAdsViewModel()
        val offers = mutableListOf<BuyDisableAds>()
        viewModel.subscribeOnOffers(owner) { offers += it }
        // The offers observer is already registered, so values emitted once billing starts reach
        // the list.
        viewModel.initSubscribe(owner)
        viewModel.initBilling()

        // Waits on the last offer rather than the first, since earlier emissions may not carry the
        // store price yet.
        waitFor { offers.lastOrNull()?.price == "4.99" }
        assertEquals("4.99", offers.last().price)
        assertEquals("$", offers.last().currency)
    }

    @Test
    fun ownedNoAdsSubscriptionIsAcknowledged() {
        // Seeds an owned but unacknowledged no-ads purchase, which the view model has to
        // acknowledge during setup before reporting it.
        BillingStandIn.addPurchase(noAdsId, acknowledged = false)
        val viewModel = disableAdsViewModel()
        val purchases = mutableListOf<Purchase>()
        viewModel.subscribeOnSuccessPurchase(owner) { purchases += it }
        viewModel.initSubscribe(owner)
        viewModel.initBilling()

        waitFor { purchases.isNotEmpty() }
        // single() also proves the purchase was reported exactly once.
        assertEquals(listOf(noAdsId), purchases.single().productIds)
        assertTrue(purchases.single().isAcknowledged)
    }

    @Test
    fun buyingEndsUnpaid() {
        // Drives the repository directly, without a view model, through one purchase flow.
        val app = RuntimeEnvironment.getApplication()
        val repository = BillingRepository(app)
        val errors = mutableListOf<BillingError>()
        // Errors arrive as pairs; only the BillingError in first is kept and null values are
        // skipped.
        repository.getErrorsLiveData().observe(owner) { it?.let { errors += it.first } }
        repository.initBilling()
        repository.loadProducts(listOf(noAdsId))
        // The product details that makePurchase needs are published, keyed by product id, in this
        // LiveData once loadProducts finishes.
        waitFor { repository.getUpdatedPurchasesLiveData().value?.containsKey(noAdsId) == true }

        val details = repository.getUpdatedPurchasesLiveData().value!!.getValue(noAdsId)
        // Launching the billing flow needs a live activity; setup() takes it through create, start
        // and resume.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The first subscription offer's token picks the offer to buy.
        repository.makePurchase(activity, details, details.subscriptionOfferDetails!!.first().offerToken)

        waitFor { errors.isNotEmpty() }
        // BillingStandIn answers every purchase unpaid, which the repository reports as exactly
        // one USER_CANCEL and never as a success.
        assertEquals(listOf(BillingError.USER_CANCEL), errors)
        assertTrue(repository.getSuccessPurchaseLiveData().value == null)
    }

    @Test
    @Config(application = SuperCleanerApp::class)
    fun checkedVpnPurchaseSavesThePlanAndIsConsumed() {
        // Port 0 makes the server bind any free port; baseUrl then carries the chosen one.
        val server = BackendServer()
        server.start(0)
        try {
            // Set before RestClient() below is built, so the view model's api calls reach this
            // server.
            System.setProperty(RestClient.BASE_URL_PROPERTY, server.baseUrl)
            val planId = "com.belreren.pay.vpn.plan_6_months"
            // Registers the plan as an in-app product the store sells, so the view model can price
            // it from the store.
            BillingStandIn.addProduct(BillingStandIn.StoreProduct(planId, BillingClient.ProductType.INAPP, "VPN 6 months", 23_990_000, "USD"))
            BillingStandIn.addPurchase(planId)
            // The account must exist before setup, because the checked plan is written into it and
            // the wait below reads vpnPlanOfferId back from it.
            Preferences.saveAccount(Account())

            val app = RuntimeEnvironment.getApplication()
            // Only in-app products are loaded, since the plan is registered as INAPP.
            val viewModel = VpnBillingViewModel(BillingRepository(app), RestClient().api).apply { loadInAppOnSetup = true }
            val plans = mutableListOf<List<BuyPlanVpnInfo>>()
            viewModel.subscribeOnOffers(owner) { plans.add(it) }
            viewModel.initSubscribe(owner)
            viewModel.initBilling()

            // Both conditions are awaited together because the saved account and the offers list
            // are updated on separate asynchronous paths.
            waitFor { Preferences.getAccount()?.vpnPlanOfferId == 2 && plans.lastOrNull()?.size == 1 }
            assertEquals(2, Preferences.getAccount()?.vpnPlanOfferId)
            // Only the plan the store sells stays, priced by the store.
            assertEquals(planId, (plans.last().single().model as BuyPlanVpn).storeId)

            // The checked purchase was consumed: the store holds no in-app purchase any more.
            var owned: List<com.android.billingclient.api.Purchase>? = null
            // A second BillingClient asks the store directly, past the repository, what it still
            // holds; Play Billing's builder requires enablePendingPurchases before build.
            val client = BillingClient.newBuilder(app).setListener { _, _ -> }.enablePendingPurchases().build()
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Purchases can be queried only after the connection is set up, so the query
                    // runs inside this callback.
                    client.queryPurchasesAsync(BillingClient.ProductType.INAPP) { _, list -> owned = list }
                }

                override fun onBillingServiceDisconnected() {}
            })
            // owned stays null until the query answers, so the empty list below means the purchase
            // was consumed, not that the query never ran.
            waitFor { owned != null }
            assertEquals(emptyList<Any>(), owned)
        } finally {
            // Stops the server and clears the property even when an assertion fails, so other
            // tests don't call a closed port.
            server.stop()
            System.clearProperty(RestClient.BASE_URL_PROPERTY)
        }
    }
}
