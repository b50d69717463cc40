/*
 * Shows a premium paywall screen and renders the loading, data and error states pushed to it
 * through PremiumUiDelegate. In onCreate the theme is applied before the layout is inflated, then
 * views are styled one way when offers are loaded and the user is not start-like-pro, and another
 * way otherwise. Timer text from the view model is written into the title while the screen is
 * started. Legal links are rewritten to call PremiumHelper's terms and privacy screens. Window
 * insets set the close and legal margins, and immersive mode follows window focus and a
 * configuration flag.
 */
package com.telriro.premium.base

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.color.MaterialColors
import com.telriro.ads.fullscreen.interstitial.NoAutoInterstitialActivity
import com.telriro.premium.delegate.PremiumUiDelegate
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.setImmersiveMode
import com.telriro.premiumhelper.util.theme.PHThemeHelper
import kotlinx.coroutines.launch

/**
 * Subclasses may override viewModel; every style decision here reads its isOffersLoaded and
 * isStartLikePro flags.
 */
abstract class PremiumActivity :
	AppCompatActivity(),
	PremiumUiDelegate.PremiumUiRenderer<PhPremiumUiSuccess>,
	RelaunchCoordinator.NoRelaunchActivity,
	NoAutoInterstitialActivity {
	/**
	 * Assigned in onCreate with this activity as both the lifecycle owner and the renderer, so
	 * reading it earlier throws.
	 */
	private lateinit var uiDelegate: PremiumUiDelegate<PhPremiumUiSuccess>

	protected open val viewModel: PremiumViewModel by viewModels()

	/**
	 * Each lookup runs once, on first access, and caches its result, including null. Touching one
	 * before setContentView leaves it null for good. titleView resolves R.id.paywall_title,
	 * subtitleView resolves paywall_subtitle and priceView resolves paywall_price.
	 */
	protected val titleView by lazy { findPriceView(this) }
	protected val subtitleView by lazy { findTitleView(this) }
	protected val priceView by lazy { findSubtitleView(this) }
	protected val purchaseButton by lazy { findPurchaseButton(this) }
	protected val closeButton by lazy { findCloseButton(this) }
	protected val legalTextView by lazy { findLegalView(this) }
	protected val loadingView by lazy { findLoadingView(this) }

	/**
	 * Calls getInstance on every access instead of holding a reference.
	 */
	private val premiumHelper: PremiumHelper
		get() = PremiumHelper.getInstance()

	override fun showLoading() {
		loadingView?.isVisible = true
	}

	/**
	 * The subtitle view gets priceText and the price view gets oldPriceText; ctaButtonText is a
	 * string resource id.
	 */
	override fun showData(data: PhPremiumUiSuccess) {
		subtitleView?.text = data.priceText
		priceView?.text = data.oldPriceText
		purchaseButton?.text = getString(data.ctaButtonText)

		legalTextView?.text = makeLinksInterceptable(
			text = buildLegalText(data),
			onPPClick = ::onPrivacyClick,
			onToSClick = ::onTermsClick
		)

		// The loading view is hidden only after all text is set, and the analytics event fires on
		// every call.
		loadingView?.isGone = true

		PremiumHelper.getInstance().analytics.onPremiumShownSuccess()
	}

	override fun showError(error: Exception) {
		loadingView?.isGone = true
	}

	/**
	 * When isStartLikeAPro is true, hasSecondCta is false: the result is the terms/privacy text, a
	 * space, then the legal note. Otherwise the terms/privacy text is followed by secondFragment,
	 * which is empty when a one-time offer is available and the legal note when not.
	 */
	private fun buildLegalText(data: PhPremiumUiSuccess): CharSequence {
		val hasSecondCta = data.isOneTimeOfferAvailable && !data.isStartLikeAPro
		val secondFragment = if (hasSecondCta) "" else getString(R.string.ph_paywall_legal_note)

		val firstFragment = HtmlCompat.fromHtml(
			getString(
				R.string.ph_paywall_terms_privacy,
				/* termsUrl = */ "ph://terms",
				/* privacyUrl = */ "ph://privacy"
			),
			HtmlCompat.FROM_HTML_MODE_LEGACY
		)

		// Avoids a trailing space when the second fragment is empty, e.g. offer available and not
		// start-like-pro gives only the terms text.
		val separator = if (secondFragment.isEmpty()) "" else " "

		return when {
			data.isStartLikeAPro -> TextUtils.concat(firstFragment, separator, secondFragment)
			else -> TextUtils.concat(firstFragment, separator, secondFragment)
		}
	}

	private fun applyWindowInsets() {
		// Needs the content view already set; before setContentView there is no child and nothing
		// is registered.
		val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) ?: return
		ViewCompat.setOnApplyWindowInsetsListener(root) { view, windowInsets ->
			applyInsetsToViews(this@PremiumActivity, view, windowInsets)
		}
	}

	/**
	 * The same flag drives immersive mode and whether the bottom system-bar inset is added to the
	 * legal margin.
	 */
	private fun isFullscreenPaywall() =
		PremiumHelper.getInstance()
			.configuration[BuildConfig.PH_IS_PAYWALL_FULLSCREEN]

	override fun onCreate(savedInstanceState: Bundle?) {
		// Theme and edge-to-edge are set before super.onCreate so the inflated views pick up the
		// chosen theme.
		applyTheme()
		enableEdgeToEdge()
		super.onCreate(savedInstanceState)

		// Must come before any lazy view property is read.
		setContentView(viewModel.titleResId)

		uiDelegate = PremiumUiDelegate(this, viewModel, this)

		// These run once here, so later changes to the view model flags do not restyle the screen.
		setupCloseButton()
		updateCloseVisibility()
		updateButtonText()
		applyTitleStyle()
		applySubtitleStyle()
		applyPriceStyle()
		updateBadge()
		setupPurchaseButton()
		setupLegalLinks()
		applyWindowInsets()
		// Runs after the per-view styling, so anything it sets on the same views replaces those
		// values.
		val themeHelper = PHThemeHelper(this)
		themeHelper.currentTheme()?.let {
			themeHelper.applyPremiumTheme(this, it)
		}
		observeTimer()
		viewModel.checkContrast(this)
	}

	private fun observeTimer() {
		lifecycleScope.launch {
			// Collection stops when the activity is stopped and restarts on start; null values
			// leave the current title text unchanged.
			repeatOnLifecycle(Lifecycle.State.STARTED) {
				viewModel.timerText.collect { timerText ->
					timerText?.let { titleView?.text = it }
				}
			}
		}
	}

	private fun setupCloseButton() {
		closeButton?.setOnClickListener { onCloseClick(this, it) }
	}

	private fun updateCloseVisibility() {
		val image = findViewById<ImageView>(R.id.paywall_image) ?: return

		// Equivalent to isStartLikePro or not isOffersLoaded.
		image.isVisible = !(!viewModel.isStartLikePro && viewModel.isOffersLoaded)
	}

	private fun setupPurchaseButton() {
		val button = purchaseButton ?: return

		button.setOnClickListener { onPurchaseClick(this, it) }
	}

	private fun updateBadge() {
		val badgeText = findViewById<TextView>(R.id.paywall_offer_badge) ?: return
		if (viewModel.isOffersLoaded && !viewModel.isStartLikePro) {
			badgeText.setText(getString(R.string.ph_paywall_offer_badge))
			badgeText.isVisible = true
		} else {
			badgeText.isGone = true
		}
	}

	private fun applyPriceStyle() {
		val price = priceView ?: return

		// Apply strikethrough
		price.paintFlags = price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

		// Apply font size
		if (viewModel.isOffersLoaded && !viewModel.isStartLikePro) {
			price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
		} else {
			// getDimension returns pixels; a missing or non-positive value falls back to 12sp
			// converted with the display metrics. At a scaled density of 2.0 that gives 24px, so
			// the text size is then set in PX to avoid scaling it twice.
			val a = obtainStyledAttributes(R.style.PhPaywallTheme, intArrayOf(R.attr.paywallTextSize))
			val textSizeFromTheme = a.getDimension(0, -1f).takeIf { it > 0f }
				?: TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
			a.recycle()
			price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFromTheme)
		}
	}

	private fun applySubtitleStyle() {
		val subtitle = subtitleView ?: return

		if (viewModel.isOffersLoaded && !viewModel.isStartLikePro) {
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
		} else {
			// Same theme lookup and 12sp fallback as the price view.
			val a = obtainStyledAttributes(R.style.PhPaywallTheme, intArrayOf(R.attr.paywallTextSize))
			val textSizeFromTheme = a.getDimension(0, -1f).takeIf { it > 0f }
				?: TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
			a.recycle()
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFromTheme)
		}
	}

	private fun applyTitleStyle() {
		val title = titleView ?: return
		if (viewModel.isOffersLoaded && !viewModel.isStartLikePro) {
			title.setTextColor(
				MaterialColors.getColor(
					this,
					R.attr.paywallOfferTitleColor,
					Color.BLACK
				)
			)
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38f)
			title.setTypeface(title.typeface, Typeface.BOLD)
		} else {
			// Only this branch sets the title text; in the offer branch the text comes from the
			// layout until the timer emits.
			title.setText(R.string.ph_paywall_title)
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
			title.setTypeface(title.typeface, Typeface.NORMAL)
		}
	}

	private fun setupLegalLinks() {
		// Without LinkMovementMethod the ClickableSpans never receive clicks.
		legalTextView?.movementMethod = LinkMovementMethod.getInstance()
	}

	private fun updateButtonText() {
		val buttonText = findViewById<TextView>(R.id.paywall_button_text) ?: return

		if (viewModel.isOffersLoaded && !viewModel.isStartLikePro) {
			buttonText.setText(R.string.ph_paywall_offer_button)
		} else {
			buttonText.setText(R.string.ph_paywall_button)
		}
	}

	private fun makeLinksInterceptable(text: CharSequence, onPPClick: () -> Unit, onToSClick: () -> Unit): CharSequence {
		val sb = SpannableString(text).apply {
			val origSpans: Array<out URLSpan> = getSpans(0, length, URLSpan::class.java)

			for (span in origSpans) {
				val start = getSpanStart(span)
				val end = getSpanEnd(span)
				val spanFlags = getSpanFlags(span)
				val url = span.url

				removeSpan(span)

				setSpan(object : ClickableSpan() {
					override fun onClick(widget: View) {
						when (url) {
							"ph://terms" -> onToSClick()
							"ph://privacy" -> onPPClick()
						}
					}
				}, start, end, spanFlags)
			}
		}
		return sb
	}

	private fun applyTheme() {
		// A missing paywallTheme attribute yields the -1 default, which takeIf rejects, so the
		// base PhPaywallTheme is used.
		val typedArray = obtainStyledAttributes(R.style.PhPaywallTheme, intArrayOf(R.attr.paywallTheme))

		val resId = typedArray
			.getResourceId(0, -1)
			.takeIf { it > 0 }
			?: R.style.PhPaywallTheme

		setTheme(resId)

		typedArray.recycle()
	}

	private fun onTermsClick() = premiumHelper.showTermsAndConditions(this)

	private fun onPrivacyClick() = premiumHelper.showPrivacyPolicy(this)

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		// Losing focus always leaves immersive mode; gaining focus enters it only for a fullscreen
		// paywall.
		setImmersiveMode(this, hasFocus && isFullscreenPaywall())
	}

	companion object {

		// Helper view finders
		private fun findLoadingView(activity: PremiumActivity): View? = activity.findViewById(R.id.paywall_progress)
		private fun findTitleView(activity: PremiumActivity): TextView? = activity.findViewById(R.id.paywall_subtitle)
		private fun findSubtitleView(activity: PremiumActivity): TextView? = activity.findViewById(R.id.paywall_price)
		private fun findPriceView(activity: PremiumActivity): TextView? = activity.findViewById(R.id.paywall_title)
		private fun findLegalView(activity: PremiumActivity): TextView? = activity.findViewById(R.id.paywall_legal_text)
		private fun findCloseButton(activity: PremiumActivity): View? = activity.findViewById(R.id.paywall_close)
		private fun findPurchaseButton(activity: PremiumActivity): TextView? = activity.findViewById(R.id.paywall_purchase_button)

		// Click handlers
		private fun onCloseClick(activity: PremiumActivity, @Suppress("UNUSED_PARAMETER") view: View) {
			// Passes userClicked = true so the view model can tell this apart from other close
			// paths.
			activity.viewModel.close(userClicked = true)
		}
		private fun onPurchaseClick(activity: PremiumActivity, @Suppress("UNUSED_PARAMETER") view: View) {
			activity.viewModel.purchaseMainOffer(activity)
		}

		// Apply WindowInsets to views (used with ViewCompat.setOnApplyWindowInsetsListener)
		private fun applyInsetsToViews(activity: PremiumActivity, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
			// Uses the union of status and navigation bar insets.
			val systemBars = insets.getInsets(
				WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars()
			)

			// The cast throws if the close view's parent does not supply margin layout params. The
			// top margin is the status inset plus the edge margin, e.g. 24px + 16px = 40px.
			activity.closeButton?.let { close ->
				val params = close.layoutParams as ViewGroup.MarginLayoutParams
				params.topMargin = systemBars.top +
					activity.resources.getDimensionPixelSize(R.dimen.paywall_edge_margin)
				close.layoutParams = params
			}

			// A fullscreen paywall gets only the edge margin at the bottom; otherwise the
			// navigation bar height is added.
			val extraBottom = if (activity.isFullscreenPaywall()) 0 else systemBars.bottom
			activity.legalTextView?.let { legal ->
				val params = legal.layoutParams as ViewGroup.MarginLayoutParams
				params.bottomMargin = extraBottom +
					activity.resources.getDimensionPixelSize(R.dimen.paywall_edge_margin)
				legal.layoutParams = params
			}
			// Returning CONSUMED stops the insets from reaching child views.
			return WindowInsetsCompat.CONSUMED
		}
	}
}
