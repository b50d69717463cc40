/*
 * Base screen for a premium offer that shows a layout chosen by the view model, renders its price
 * state and follows its one-off events. onCreate sets the order: edge-to-edge and theme before
 * super.onCreate, the content view before any view lookup, then static styling, listeners and
 * observers, and binding the view model last. Most of the static styling branches on one
 * condition, an intro offer for a user who is not premium. Every view is looked up as nullable, so
 * a layout without one of them just skips the steps for it. Action and close clicks are handed to
 * the view model.
 */
package com.telriro.premium

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.color.MaterialColors
import com.telriro.ads.fullscreen.interstitial.NoAutoInterstitialActivity
import com.telriro.blytics.logFirstStartLikeAProPriceShown
import com.telriro.blytics.logFirstStartLikeAProShown
import com.telriro.premium.PremiumViewModel.PremiumUiEvent
import com.telriro.premium.PremiumViewModel.PremiumUiState
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.util.theme.PHThemeHelper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class PremiumActivity<VM : PremiumViewModel> : AppCompatActivity(), NoAutoInterstitialActivity {

    /**
     * Read throughout onCreate, starting with its layoutRes for setContentView, so subclasses must
     * have it ready before onCreate runs.
     */
    abstract val viewModel: VM

    /**
     * Each lazy value keeps its first lookup, null included, so these must not be read before
     * setContentView; in onCreate they are first read after it.
     */
    protected val titleView: TextView? by lazy { findTitleView() }
    protected val primaryTextView: TextView? by lazy { findPrimaryTextView() }
    protected val secondaryTextView: TextView? by lazy { findSecondaryTextView() }
    protected val actionButton: TextView? by lazy { findActionButton() }
    protected val descriptionView: TextView? by lazy { findDescriptionView() }
    protected val loadingView: View? by lazy { findLoadingView() }

    val screenKey
        get() = viewModel.screenKey

    private fun findActionButton() = findViewById<TextView>(R.id.m)

    private fun findTitleView() = findViewById<TextView>(R.id.Q0)
    private fun findPrimaryTextView() = findViewById<TextView>(R.id.O0)
    private fun findSecondaryTextView() = findViewById<TextView>(R.id.P0)
    private fun findDescriptionView() = findViewById<TextView>(R.id.R0)
    private fun findLoadingView() = findViewById<View>(R.id.y0)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both run before super.onCreate so the window setup and the theme are in place before any
        // view is inflated.
        setupEdgeToEdge()
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(viewModel.layoutRes)
        logFirstStartLikeAProShown(PremiumHelper.getInstance().configuration)
        setupInsets()
        updateBadgeVisibility()
        updateButtonText()
        updateTitleStyle()
        updatePrimaryTextSize()
        updateSecondaryTextSize()
        updateTrialLabel()
        setupActionButton()
        enableDescriptionLinks()
        observeUiState()
        observeUiEvents()
        // A second theme is applied only when the helper resolves one; otherwise the one set by
        // applyTheme stays.
        PHThemeHelper(this).let { helper ->
            helper.resolveTheme()?.let {
                helper.applyTheme(this, it)
            }
        }
        // Called after every listener and observer has been registered.
        viewModel.bindActivity(this)
    }

    private fun applyTheme() {
        val default = R.style.a
        setTheme(
            obtainStyledAttributes(default, intArrayOf(R.attr.s)).run {
                // A missing attribute gives -1 and an unset one 0, and both fall back to the
                // default style; only a positive id replaces it.
                val id = getResourceId(0, -1).let { if (it > 0) it else null } ?: default
                recycle()
                id
            }
        )
    }

    private fun observeUiState() {
        // Observed with this activity as lifecycle owner. Loading only shows the spinner. Success
        // fills all texts, hides the spinner and logs the price as shown, once for each Success
        // delivered.
        viewModel.uiState.observe(this) { state ->
            when (state) {
                is PremiumUiState.Loading -> {
                    loadingView?.isVisible = true
                }
                is PremiumUiState.Success -> {
                    primaryTextView?.text = state.primaryText
                    secondaryTextView?.text = state.secondaryText
                    actionButton?.text = getString(state.actionTextRes)
                    descriptionView?.text = buildSubtitle(state)
                    loadingView?.isVisible = false
                    logFirstStartLikeAProPriceShown(PremiumHelper.getInstance().configuration)
                }
            }
        }
        // A null title is ignored, so the text set by updateTitleStyle or the layout stays.
        viewModel.title.observe(this) { title ->
            title?.let { titleView?.text = it }
        }
    }

    private fun buildSubtitle(success: PremiumUiState.Success): CharSequence {
        // With a trial and a hidden price, the extra text is empty. In every other case it holds
        // the fixed string. So whenever the price is shown, the extra text is never empty.
        val extra = if (success.hasTrial && !success.showPrice) "" else getString(R.string.w0)
        val price = HtmlCompat.fromHtml(
            getString(R.string.x0, success.price, success.period), 0
        )
        val separator = if (extra.isEmpty()) "" else " "
        // Outcomes: price shown gives "price extra" with one space between; price hidden with a
        // trial gives an empty subtitle; price hidden without a trial gives only the extra text.
        return if (success.showPrice) TextUtils.concat(price, separator, extra) else extra
    }

    private fun observeUiEvents() {
        // Collected in lifecycleScope, so events are handled until the activity is destroyed.
        viewModel.uiEvents
            .onEach { event ->
                when (event) {
                    is PremiumUiEvent.OpenNewScreen -> {
                        startActivity(Intent(this, event.screenClass))
                        // Finishing after starting the next screen takes this one out of the back
                        // stack.
                        finish()
                    }

                    PremiumUiEvent.CloseScreen -> finish()
                }
            }.launchIn(lifecycleScope)
    }

    private fun enableDescriptionLinks() {
        // Lets links in the HTML-built subtitle respond to taps.
        descriptionView?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupActionButton() {
        actionButton?.setOnClickListener { viewModel.onActionClick(this) }
    }

    private fun setupEdgeToEdge() {
        enableEdgeToEdge()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            e(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
            a(WindowInsetsCompat.Type.f())
        }
    }

    private fun updateTitleStyle() {
        titleView?.apply {
            // Offer case: the title becomes large, bold and coloured from a theme attribute, and
            // its text is left to the layout or the title observer. Otherwise the fixed string
            // replaces it at 16sp in the normal weight.
            if (viewModel.hasIntroOffer && !viewModel.isPremium) {
                setTextColor(MaterialColors.getColor(this@PremiumActivity, R.attr.k, Color.BLACK))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 38f)
                setTypeface(typeface, Typeface.BOLD)
            } else {
                setText(R.string.r0)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTypeface(typeface, Typeface.NORMAL)
            }
        }
    }

    private fun updatePrimaryTextSize() {
        primaryTextView?.apply {
            if (viewModel.hasIntroOffer && !viewModel.isPremium) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            } else {
                // Size from the theme attribute, 12 when it is not set
                val size = obtainStyledAttributes(R.style.a, intArrayOf(R.attr.r)).run {
                    val dimension = getDimension(0, -1f).let { if (it > 0f) it else null }
                        ?: TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
                    recycle()
                    dimension
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
        }
    }

    private fun updateSecondaryTextSize() {
        secondaryTextView?.apply {
            // Strike-through is OR-ed into the existing flags in both branches, so any other paint
            // flags are kept.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            if (viewModel.hasIntroOffer && !viewModel.isPremium) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            } else {
                // Size from the theme attribute, 12 when it is not set
                val size = obtainStyledAttributes(R.style.a, intArrayOf(R.attr.r)).run {
                    val dimension = getDimension(0, -1f).let { if (it > 0f) it else null }
                        ?: TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
                    recycle()
                    dimension
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
        }
    }

    private fun updateTrialLabel() {
        findViewById<TextView>(R.id.N0)?.apply {
            // The label gets its text and is shown only in the offer case and is hidden otherwise.
            if (viewModel.hasIntroOffer && !viewModel.isPremium) {
                text = getString(R.string.Q)
                isVisible = true
            } else {
                isVisible = false
            }
        }
    }

    private fun updateButtonText() {
        findViewById<TextView>(R.id.S0)?.apply {
            setText(
                if (viewModel.hasIntroOffer && !viewModel.isPremium) R.string.P else R.string.k0
            )
        }
    }

    private fun updateBadgeVisibility() {
        findViewById<ImageView>(R.id.a0)?.apply {
            // Exactly the negation of the offer condition, so the badge shows only when the trial
            // label is hidden.
            isVisible = viewModel.isPremium || !viewModel.hasIntroOffer
        }
    }

    private fun setupInsets() {
        // Without a root child or a close button, both the close click and the insets handling are
        // skipped.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) ?: return
        val closeButton = findViewById<View>(R.id.l) ?: return

        closeButton.setOnClickListener { viewModel.onCloseClick() }

        // Keep the close button below the system bars
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.a() or WindowInsetsCompat.Type.f())

            val params = closeButton.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is recomputed from the dimension on each insets pass, never added to the
            // old value; for example, a 24px bar top plus a 16px dimension gives 40px.
            params.topMargin = bars.top + resources.getDimensionPixelSize(R.dimen.c)

            closeButton.layoutParams = params

            // Consuming the insets stops them from reaching the root's children.
            WindowInsetsCompat.CONSUMED
        }
    }
}
