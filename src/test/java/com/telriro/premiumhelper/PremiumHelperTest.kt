/*
 * Drives the premium helper end to end on Robolectric's paused main looper. Each test starts the
 * helper either from a bare configuration (start) or the way the app does (startApp), lets async
 * work settle through waitFor, then checks the launched activity, shown text, stored purchase
 * state or ad callbacks. State is reset around every test: the helper singleton before and after,
 * BillingStandIn's purchases before, and the process lifecycle is pushed to the background.
 * Purchases added before start count at the first check; purchases added later need an explicit
 * refresh.
 */
package com.telriro.premiumhelper

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.SavedStateHandle
import code.utils.PhUtils
import com.android.billingclient.api.BillingStandIn
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import com.telriro.premium.base.PremiumUiState
import com.telriro.premium.base.relaunch.RelaunchActivity
import com.telriro.premium.base.relaunch.RelaunchViewModel
import com.telriro.premium.base.startLikePro.StartLikeProActivity
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.telriro.premiumhelper.serverdriven.server.PaywallServer
import com.telriro.premiumhelper.serverdriven.ui.ServerDrivenActivity
import com.telriro.premiumhelper.ui.relaunch.OnRelaunchListener
import com.telriro.premiumhelper.ui.relaunch.RelaunchResult
import com.telriro.premiumhelper.ui.splash.PHSplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The premium helper's jobs under Robolectric: splash flow, relaunch offer, interstitials with
 * their capping, and the server-driven paywall, with the billing, ad and paywall-host stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PremiumHelperTest {

    /** Stands for the app's main screen, which listens for the relaunch result. */
    class MainScreen : AppCompatActivity(), OnRelaunchListener {
        /**
         * Results are kept in arrival order, and tests compare the whole list, so a repeated
         * callback fails them.
         */
        val results = mutableListOf<RelaunchResult>()
        override fun onRelaunchResult(result: RelaunchResult) {
            results += result
        }
    }

    /**
     * One string serves as the main SKU, as the offer id and as the purchase given to
     * BillingStandIn, so addPurchase(sku) makes the configured product owned.
     */
    private val sku = "com.belreren.pay.subscription_no_ads.offer_1"
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by the hosted-paywall tests, so that tearDown can stop the host.
     */
    private var server: PaywallServer? = null

    // No startup provider runs here, so the test moves the process lifecycle itself.
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    @Before
    fun setUp() {
        PremiumHelper.resetForTests()
        BillingStandIn.reset()
        // Whatever state an earlier test left, this puts the process in CREATED, i.e. background;
        // tests that need the app in front send ON_START themselves.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    @After
    fun tearDown() {
        PremiumHelper.resetForTests()
        server?.stop()
    }

    /**
     * With +, keys from config win, so a test can override main_sku or main_offer_id.
     */
    private fun start(config: Map<String, String> = emptyMap()): PremiumHelper = PremiumHelper.initialize(
        app,
        PremiumHelperConfiguration(
            mainActivityClass = MainScreen::class.java,
            startLikeProScreenLayout = android.R.layout.simple_list_item_1,
            premiumScreenLayout = android.R.layout.simple_list_item_1,
            configMap = mapOf("main_sku" to sku, "main_offer_id" to sku) + config,
        )
    )

    /** The helper as the app starts it (PhUtils: its products, ad unit and premium screens), no paywall host. */
    private fun startApp(): PremiumHelper {
        // Clearing the property keeps a paywall URL set elsewhere from reaching PhUtils.init.
        System.clearProperty(PhUtils.PAYWALL_URL_PROPERTY)
        PhUtils.init(app)
        return PremiumHelper.getInstance()
    }

    /**
     * Polls for up to 10 s of wall time. Each round runs 50 ms of main-looper time and sleeps 5 ms
     * so background threads can progress; a task posted with a 1 s delay runs after about 20
     * rounds. The final assert checks once more, so a timeout fails with the message.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue("condition not met in time", condition())
    }

    /**
     * Each poll blocks on waitForInitComplete(1) and retries until it returns true, idling the
     * looper in between so init work posted there can finish.
     */
    private fun started(helper: PremiumHelper) = waitFor { runBlocking { helper.waitForInitComplete(1) } }

    @Test
    fun splashOpensTheMainScreenOnceTheHelperHasStarted() {
        // With onboarding marked complete the splash goes straight to the main screen; the next
        // test leaves it unmarked and gets StartLikePro.
        start().preferences.markOnboardingComplete()
        val splash = Robolectric.buildActivity(PHSplashActivity::class.java).setup().get()

        // peek leaves the intent in place; nextStartedActivity on the next line consumes it.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainScreen::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstStartOfAFreeUserGoesThroughStartLikePro() {
        start()
        val splash = Robolectric.buildActivity(PHSplashActivity::class.java).setup().get()

        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(StartLikeProActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun relaunchOfferShowsTheStoreOfferAndStaysUnpaid() {
        val helper = start()
        started(helper)
        // This is the same key and value as the intent extra that opens the relaunch screen, since
        // a view model's SavedStateHandle holds the activity's extras.
        val viewModel = RelaunchViewModel(app, SavedStateHandle(mapOf("premium_screen_type" to PremiumScreenType.RELAUNCH)))

        waitFor { viewModel.uiState.value is PremiumUiState.Success }
        assertEquals("$4.99 / month", (viewModel.uiState.value as PremiumUiState.Success).data.priceText)

        val activity = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        // After a second of looper time no purchase has been recorded, so the user stays free and
        // no active purchase info is stored.
        viewModel.purchaseMainOffer(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(helper.isPremium())
        assertNull(helper.preferences.getActivePurchaseInfo())
    }

    @Test
    fun coldStartOpensTheRelaunchOfferOverTheMainScreenAndReportsBack() {
        val helper = start()
        helper.preferences.markOnboardingComplete()
        started(helper)
        // The app comes to the foreground after init has finished, so the first MainScreen to
        // start gets the relaunch offer opened over it.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        val controller = Robolectric.buildActivity(MainScreen::class.java).setup()

        val offer = shadowOf(controller.get()).nextStartedActivity
        assertEquals(RelaunchActivity::class.java.name, offer.component?.className)
        // Pausing and resuming MainScreen, as on return from the offer, must deliver exactly one
        // result: not skipped and not premium.
        controller.pause().resume()
        assertEquals(listOf(RelaunchResult(skipped = false, isPremium = false)), controller.get().results)
    }

    @Test
    fun appOfferOpensThePremiumScreenUnpaidAndNoneOnceBought() {
        val helper = startApp()
        started(helper)
        val main = Robolectric.buildActivity(MainScreen::class.java).setup().get()

        PhUtils.showPremiumOffering(main, "settings")
        // The offer activity is built from the intent MainScreen started, which consumes that
        // intent, so the final null check sees only later starts.
        val offer = Robolectric.buildActivity(RelaunchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor { offer.findViewById<TextView>(R.id.paywall_subtitle).text.toString() == "\$4.99 / month" }
        // A free user is shown the close button.
        assertTrue(offer.findViewById<View>(R.id.paywall_close).isShown)

        // The purchase is added after start, so it counts only after refreshPremiumStatus.
        BillingStandIn.addPurchase(sku)
        PhUtils.refreshPremiumStatus()
        waitFor { PhUtils.isPremium() }
        PhUtils.showPremiumOffering(main, "settings")
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun premiumScreenShowsTheTermsAndPrivacyLinks() {
        started(startApp())
        val main = Robolectric.buildActivity(MainScreen::class.java).setup().get()

        PhUtils.showPremiumOffering(main, "settings")
        val offer = Robolectric.buildActivity(RelaunchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor { offer.findViewById<TextView>(R.id.paywall_subtitle).text.toString() == "\$4.99 / month" }
        assertTrue(offer.findViewById<TextView>(R.id.paywall_legal_text).text.contains("Privacy policy"))
    }

    @Test
    fun premiumUserSkipsTheRelaunchOffer() {
        // The purchase is added before start, so the first billing check already finds the user
        // premium: no offer opens, and the listener hears skipped and premium.
        BillingStandIn.addPurchase(sku)
        val helper = start()
        helper.preferences.markOnboardingComplete()
        started(helper)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        val main = Robolectric.buildActivity(MainScreen::class.java).setup().get()

        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(listOf(RelaunchResult(skipped = true, isPremium = true)), main.results)
    }

    /**
     * Records callbacks by name, in order; a load error is recorded as "error:" plus the error's
     * class name, e.g. "error:NoCappingTimePassed".
     */
    private class Recorder : FullscreenAdRequestCallback() {
        val events = mutableListOf<String>()
        override fun onAdStartShow() { events += "shown" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdLoadError(error: PhAdError) { events += "error:" + error.javaClass.simpleName }
    }

    private fun startWithAds(): PremiumHelper {
        val helper = startApp()
        // Unlike in the relaunch tests, the process comes to the foreground before init completes.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        started(helper)
        return helper
    }

    @Test
    fun interstitialComesFromTheAdStandInAndCappingHoldsTheNextOne() {
        val helper = startWithAds()
        val activity = Robolectric.buildActivity(MainScreen::class.java).setup().get()

        val first = Recorder()
        helper.showInterstitialAd(activity, first)
        waitFor { "closed" in first.events }
        assertEquals(listOf("shown", "closed"), first.events)

        val second = Recorder()
        // This request comes right after the first ad closed, before the capping interval has
        // passed, so only the error arrives, with no "shown".
        helper.showInterstitialAd(activity, second)
        waitFor { second.events.isNotEmpty() }
        assertEquals(listOf("error:NoCappingTimePassed"), second.events)
    }

    @Test
    fun premiumUserGetsNoInterstitial() {
        BillingStandIn.addPurchase(sku)
        val helper = startWithAds()
        val activity = Robolectric.buildActivity(MainScreen::class.java).setup().get()

        val request = Recorder()
        // A premium user gets UserIsPremium before any ad shows.
        helper.showInterstitialAd(activity, request)
        waitFor { request.events.isNotEmpty() }
        assertEquals(listOf("error:UserIsPremium"), request.events)
    }

    /**
     * Walks the tree depth-first, parent before children; nodes without text add nothing, so a
     * button whose child holds "Continue" yields ["Continue"].
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /** The relaunch paywall from the stand-in host, as ServerDrivenActivity shows it. */
    private fun openHostedPaywall(host: PaywallServer): ViewRootForTest {
        // The host runs before the helper starts, since the helper is given host.baseUrl + "main"
        // as its paywall URL.
        host.start()
        val helper = start(mapOf("paywall" to host.baseUrl + "main"))
        // The activity is opened only after the layout has loaded from the host.
        waitFor { helper.getServerDrivenLayoutManager()?.layout?.value != null }

        val intent = Intent(app, ServerDrivenActivity::class.java).putExtra("premium_screen_type", PremiumScreenType.RELAUNCH)
        val activity = Robolectric.buildActivity(ServerDrivenActivity::class.java, intent).setup().get()
        // setContent puts a ComposeView under android.R.id.content, and that view's first child is
        // the AndroidComposeView, which implements ViewRootForTest; any other view tree makes
        // these casts throw.
        return (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
    }

    @Test
    fun serverDrivenPaywallRendersFromTheHostedJson() {
        // Kept in server so that tearDown stops it.
        val host = PaywallServer().also { server = it }
        val compose = openHostedPaywall(host)

        waitFor { "$4.99 / month" in texts(compose.semanticsOwner.unmergedRootSemanticsNode) }
        val shown = texts(compose.semanticsOwner.unmergedRootSemanticsNode)
        assertTrue(shown.toString(), "Go Premium" in shown && "Continue" in shown)
        // The request path joins the paywall name from the config URL with the language file.
        assertTrue(host.requests.contains("main/en.json"))
    }

    @Test
    fun serverDrivenPaywallKeepsTheTitlesTextStyle() {
        val compose = openHostedPaywall(PaywallServer().also { server = it })
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { texts(it) == listOf("Go Premium") } ?: node.children.firstNotNullOfOrNull { find(it) }
        waitFor { find(compose.semanticsOwner.unmergedRootSemanticsNode) != null }

        val layouts = mutableListOf<TextLayoutResult>()
        // Invoking the node's GetTextLayoutResult action fills the list, and single() requires
        // exactly one layout.
        find(compose.semanticsOwner.unmergedRootSemanticsNode)!!.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        // en.json sets the title's weight and alignment inside its textStyle only.
        assertEquals(FontWeight.Bold, layouts.single().layoutInput.style.fontWeight)
        assertEquals(TextAlign.Center, layouts.single().layoutInput.style.textAlign)
    }
}
