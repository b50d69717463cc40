/*
 * Renders a call-to-action button whose look is set by the variant's ctaButtonType: plain, one of
 * three Lottie assets, a sliding image or a shimmer sweep. Construction reads the type, inflates
 * one of two layouts into this ConstraintLayout, configures the child views for that type and
 * resolves the label string. The label is not written at once. It is applied only when the hosting
 * PremiumActivity's view model reports a Success state, which is observed from onAttachedToWindow.
 * Detaching stops the running effects, and reattaching restarts the image slide.
 */
package com.telriro.offerabtest

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.telriro.premium.PremiumActivity
import com.telriro.premium.PremiumViewModel
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R

class OfferCtaButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Placeholder that init overwrites with the variant's type; every other method branches on
     * this field, so it must be set before inflateLayout runs.
     */
    private var ctaButtonType: CtaButtonType = CtaButtonType.START_FREE_TRIAL

    /**
     * Asset file names handed to LottieAnimationView.setAnimation, one for each Lottie group
     * (ANIM1, ANIM2, ANIM3).
     */
    private val animationOne = "growth_ps_test_animation_1.json"
    private val animationTwo = "growth_ps_test_animation_2.json"
    private val animationThree = "growth_ps_test_animation_3.json"

    /**
     * Label resolved in init; it is null for every TRY_FOR_ZERO type, and onUiStateChanged then
     * leaves the text as the layout has it.
     */
    private var buttonText: String? = null

    /**
     * Kept so onAttachedToWindow can restart the ANIM4 slide and onDetachedFromWindow can cancel
     * it; it stays null for all other types.
     */
    private var translationAnimator: ObjectAnimator? = null

    init {
        // Order matters: the type picks the layout, and updateButtonState looks up children that
        // exist only after inflation.
        ctaButtonType = PremiumHelper.getInstance()
            .variantsUtils.variant.ctaButtonType

        inflateLayout()
        updateButtonState()
        buttonText = resolveButtonText()
    }
    private fun updateButtonState() {
        val lottie = findViewById<LottieAnimationView>(R.id.cta_lottie_view)
        val img = findViewById<ImageView>(R.id.cta_image)
        val shimmer = findViewById<ShimmerFrameLayout>(R.id.cta_shimmer)

        // The ANIM number suffix selects the effect; the START_FREE_TRIAL, TRY_FOR_FREE,
        // TRY_FOR_ZERO or CONTINUE prefix only affects the layout (isTryForZero) and the label
        // (resolveButtonText).
        when (ctaButtonType) {

            // --- non-animated ---
            CtaButtonType.START_FREE_TRIAL,
            CtaButtonType.TRY_FOR_FREE,
            CtaButtonType.TRY_FOR_ZERO,
            CtaButtonType.CONTINUE -> {
                img?.isVisible = false
                lottie?.isVisible = false
            }

            // --- Lottie animations ---
            CtaButtonType.START_FREE_TRIAL_ANIM1,
            CtaButtonType.TRY_FOR_FREE_ANIM1,
            CtaButtonType.TRY_FOR_ZERO_ANIM1,
            CtaButtonType.CONTINUE_ANIM1 -> {
                clearTextBackground()
                lottie?.setAnimation(animationOne)
                lottie?.isVisible = true
            }

            CtaButtonType.START_FREE_TRIAL_ANIM2,
            CtaButtonType.TRY_FOR_FREE_ANIM2,
            CtaButtonType.TRY_FOR_ZERO_ANIM2,
            CtaButtonType.CONTINUE_ANIM2 -> {
                img?.isVisible = false
                clearTextBackground()
                lottie?.setAnimation(animationTwo)
                lottie?.isVisible = true
            }

            CtaButtonType.START_FREE_TRIAL_ANIM3,
            CtaButtonType.TRY_FOR_FREE_ANIM3,
            CtaButtonType.TRY_FOR_ZERO_ANIM3,
            CtaButtonType.CONTINUE_ANIM3 -> {
                img?.isVisible = false
                clearTextBackground()
                lottie?.setAnimation(animationThree)
                lottie?.isVisible = true
            }

            // --- ImageView  animation  ---
            CtaButtonType.START_FREE_TRIAL_ANIM4,
            CtaButtonType.TRY_FOR_FREE_ANIM4,
            CtaButtonType.TRY_FOR_ZERO_ANIM4,
            CtaButtonType.CONTINUE_ANIM4 -> {
                img?.isVisible = true
                // The slide starts at once during construction, before the view is attached;
                // onAttachedToWindow restarts it after a detach.
                startTranslationAnimation(img)
            }

            // --- shimmer animations ---
            CtaButtonType.START_FREE_TRIAL_ANIM5,
            CtaButtonType.TRY_FOR_FREE_ANIM5,
            CtaButtonType.TRY_FOR_ZERO_ANIM5,
            CtaButtonType.CONTINUE_ANIM5 -> {
                img?.isVisible = false
                shimmer?.isVisible = true
                startShimmer(shimmer)
            }
        }
    }


    private fun inflateLayout() {
        // TRY_FOR_ZERO types get their own layout; both layouts are searched with the same ids,
        // and every lookup here uses a safe call, so a missing child is skipped.
        if (isTryForZero()) {
            View.inflate(context, R.layout.view_offer_cta_button_try_for_zero, this)
        } else {
            View.inflate(context, R.layout.view_offer_cta_button, this)
        }
    }

    private fun isTryForZero(): Boolean {
        return ctaButtonType == CtaButtonType.TRY_FOR_ZERO ||
                ctaButtonType == CtaButtonType.TRY_FOR_ZERO_ANIM1 ||
                ctaButtonType == CtaButtonType.TRY_FOR_ZERO_ANIM2 ||
                ctaButtonType == CtaButtonType.TRY_FOR_ZERO_ANIM3 ||
                ctaButtonType == CtaButtonType.TRY_FOR_ZERO_ANIM4 ||
                ctaButtonType == CtaButtonType.TRY_FOR_ZERO_ANIM5
    }

    /**
     * Only a Success state writes the label; other states and a null buttonText leave the TextView
     * unchanged. The write is posted to the TextView's message queue, so it runs after the work
     * already queued there.
     */
    private fun onUiStateChanged(state: PremiumViewModel.PremiumUiState) {
        if (state is PremiumViewModel.PremiumUiState.Success) {
            val text = buttonText ?: return
            val textView = findViewById<TextView>(R.id.cta_text) ?: return

            textView.post {
                textView.text = text
            }
        }
    }

    /**
     * Maps the type's prefix to a string resource; the animation suffix does not affect the label.
     * Example: CONTINUE_ANIM3 resolves to R.string.cta_continue, and TRY_FOR_ZERO_ANIM2 resolves
     * to null.
     */
    private fun resolveButtonText(): String? =
        when (ctaButtonType) {
            CtaButtonType.START_FREE_TRIAL,
            CtaButtonType.START_FREE_TRIAL_ANIM1,
            CtaButtonType.START_FREE_TRIAL_ANIM2,
            CtaButtonType.START_FREE_TRIAL_ANIM3,
            CtaButtonType.START_FREE_TRIAL_ANIM4,
            CtaButtonType.START_FREE_TRIAL_ANIM5 -> context.getString(R.string.cta_start_free_trial)

            CtaButtonType.TRY_FOR_FREE,
            CtaButtonType.TRY_FOR_FREE_ANIM1,
            CtaButtonType.TRY_FOR_FREE_ANIM2,
            CtaButtonType.TRY_FOR_FREE_ANIM3,
            CtaButtonType.TRY_FOR_FREE_ANIM4,
            CtaButtonType.TRY_FOR_FREE_ANIM5 -> context.getString(R.string.cta_try_for_free)

            CtaButtonType.TRY_FOR_ZERO,
            CtaButtonType.TRY_FOR_ZERO_ANIM1,
            CtaButtonType.TRY_FOR_ZERO_ANIM2,
            CtaButtonType.TRY_FOR_ZERO_ANIM3,
            CtaButtonType.TRY_FOR_ZERO_ANIM4,
            CtaButtonType.TRY_FOR_ZERO_ANIM5 -> null

            CtaButtonType.CONTINUE,
            CtaButtonType.CONTINUE_ANIM1,
            CtaButtonType.CONTINUE_ANIM2,
            CtaButtonType.CONTINUE_ANIM3,
            CtaButtonType.CONTINUE_ANIM4,
            CtaButtonType.CONTINUE_ANIM5 -> context.getString(R.string.cta_continue)
        }

    /**
     * Removes both the drawable and its tint from cta_text; the three Lottie groups call it before
     * they show their animation.
     */
    private fun clearTextBackground() {
        findViewById<TextView>(R.id.cta_text)?.apply {
            background = null
            backgroundTintList = null
        }
    }

    private fun startShimmer(shimmerLayout: ShimmerFrameLayout?) {
        shimmerLayout?.apply {
            // Diagonal highlight (tilt 50) at 40% alpha over a fully transparent base; each sweep
            // takes 2000 ms, and repeatCount 1 adds one repeat after the first, so it makes two
            // sweeps and then stops.
            setShimmer(
                Shimmer.ColorHighlightBuilder()
                    .setBaseAlpha(0F)
                    .setHighlightAlpha(0.4F)
                    .setTilt(50F)
                    .setDuration(2000L)
                    .setRepeatCount(1)
                    .build()
            )
            startShimmer()
        }
    }

    private fun startTranslationAnimation(imageView: ImageView?) {
        if (imageView == null) return

        // Slides the image 30 px right and back after a 5 ms start delay; REVERSE with INFINITE
        // repeats takes 550 ms each way, so one full cycle lasts 1100 ms.
        val animator = ObjectAnimator.ofFloat(imageView, "translationX", 0f, 30f).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            startDelay = 5L
            duration = 550L
        }
        translationAnimator = animator
        animator.start()
    }

    /**
     * The label observer is registered with the activity as lifecycle owner, and only when the
     * context is itself a PremiumActivity; in any other context the label is never set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After onDetachedFromWindow cancels the animator, isStarted is false, so reattaching
        // restarts the slide; on first attach it is already running from init and is left alone.
        translationAnimator?.let { if (!it.isStarted) it.start() }

        (context as? PremiumActivity)?.let { activity ->
            activity.viewModel.uiState.observe(
                activity,
                ::onUiStateChanged
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the Lottie, shimmer and image slide effects when the button leaves the window.
        val lottie = findViewById<LottieAnimationView>(R.id.cta_lottie_view)
        lottie?.j()
        lottie?.clearAnimation()
        findViewById<ShimmerFrameLayout>(R.id.cta_shimmer)?.stopShimmer()
        translationAnimator?.cancel()
    }
}
