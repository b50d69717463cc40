/*
 * Hosts the premium screen layout chosen by the current variant and, when the
 * growth_premium_testing preference is true, a draggable test panel for trying other variants. The
 * panel shows the layout, text, CTA animation and background variant values in TextViews, each
 * with increase and decrease buttons. A press changes the shown number by one, passes all four
 * shown values to variantsUtils.setVariant and recreates the Activity, so the screen is rebuilt
 * with the new variant. Between presses the panel's TextViews are the only state:
 * applyVariantAndRecreate reads them back by id.
 */
package com.telriro.offerabtest

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R

class PremiumSuperLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateMainLayout()
        // Runs after inflateMainLayout, so the panel is the last child and is drawn over the main
        // layout in this FrameLayout.
        setupTest(
            PremiumHelper.getInstance()
                .preferences.getBoolean("growth_premium_testing", false)
        )
    }

    /**
     * The variant's layoutVariant is used as a layout resource id and attached to this
     * FrameLayout; View.inflate with a root returns that root, so the result is this view and not
     * the inflated layout.
     */
    private fun inflateMainLayout(): View {
        return PremiumHelper.getInstance().let { premiumHelper ->
            inflate(context, premiumHelper.variantsUtils.variant.layoutVariant, this)
        }
    }

    /**
     * Lint is suppressed because the handle's touch listener consumes events without calling
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTest(testMode: Boolean) {
        // Without test mode nothing is inflated and no listeners are set, so
        // applyVariantAndRecreate can only run from the panel's buttons.
        if (!testMode) return
        PremiumHelper.getInstance().let { premiumHelper ->
            inflate(context, R.layout.premium_test_panel , this@PremiumSuperLayout)

            // Each value view is filled from the current variantsUtils string; if a view is
            // missing, its local is null and its buttons only trigger the recreate.
            val layoutVariant = findViewById<TextView?>(R.id.layout_variant_value)?.apply {
                text = premiumHelper.variantsUtils.layoutVariant
            }
            val textVariant = findViewById<TextView?>(R.id.text_variant_value)?.apply {
                text = premiumHelper.variantsUtils.textVariant
            }
            val ctaAnimation = findViewById<TextView?>(R.id.cta_animation_value)?.apply {
                text = premiumHelper.variantsUtils.ctaAnimationVariant
            }
            val backgroundVariant = findViewById<TextView?>(R.id.background_variant_value)?.apply {
                text = premiumHelper.variantsUtils.backgroundVariant
            }

            // Dragging the handle moves the whole test panel
            val testPanel = findViewById<ConstraintLayout>(R.id.test_panel)
            findViewById<View>(R.id.test_panel_handle).apply {
                // The offsets live in the listener's closure, so they persist from ACTION_DOWN
                // through the moves that follow.
                var dX = 0f
                var dY = 0f

                setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Stores the gap between the panel's position and the finger in screen
                            // coordinates. Example: panel x 100 and finger rawX 130 give dX -30,
                            // so a move to rawX 200 puts the panel at x 170 and keeps the grab
                            // point under the finger.
                            dX = testPanel.x - event.rawX
                            dY = testPanel.y - event.rawY
                        }

                        MotionEvent.ACTION_MOVE -> {
                            testPanel.x = event.rawX + dX
                            testPanel.y = event.rawY + dY
                        }
                    }
                    // Consuming every event, ACTION_DOWN included, is what lets the handle receive
                    // the later ACTION_MOVE events.
                    true
                }
            }
            // Each increase or decrease parses the shown text as an Int and writes back its
            // neighbour, so "3" becomes "4" or "2"; every button then applies all four values, not
            // only the changed one.
            findViewById<ImageView?>(R.id.layout_variant_increase)?.setOnClickListener {
                layoutVariant?.apply {
                    val currentValue = text.toString().toIntOrNull()
                    text = (currentValue?.plus(1)).toString()
                }
                applyVariantAndRecreate()
            }

            findViewById<ImageView?>(R.id.layout_variant_decrease)?.setOnClickListener {
                layoutVariant?.apply {
                    val currentValue = text.toString().toIntOrNull()
                    text = (currentValue?.minus(1)).toString()
                }
                applyVariantAndRecreate()
            }

            findViewById<ImageView?>(R.id.text_variant_increase)?.setOnClickListener {
                textVariant?.apply {
                    val currentValue = text.toString().toIntOrNull()
                    text = (currentValue?.plus(1)).toString()
                }
                applyVariantAndRecreate()
            }

            findViewById<ImageView?>(R.id.text_variant_decrease)?.setOnClickListener {
                textVariant?.apply {
                    val currentValue = text.toString().toIntOrNull()
                    text = (currentValue?.minus(1)).toString()
                }
                applyVariantAndRecreate()
            }

            findViewById<ImageView?>(R.id.cta_animation_increase)?.setOnClickListener {
                ctaAnimation?.apply {
                    val currentValue = text.toString().toIntOrNull()
                    text = (currentValue?.plus(1)).toString()
                }
                applyVariantAndRecreate()
            }
            findViewById<ImageView?>(R.id.cta_animation_decrease)?.setOnClickListener {
                ctaAnimation?.apply {
                    val currentValue = text.toString().toIntOrNull()
                    text = (currentValue?.minus(1)).toString()
                }
                applyVariantAndRecreate()
            }

            findViewById<ImageView?>(R.id.background_variant_increase)?.setOnClickListener {
                backgroundVariant?.apply {
                    val currentValue = text.toString().toIntOrNull()
                    text = (currentValue?.plus(1)).toString()
                }
                applyVariantAndRecreate()
            }

            findViewById<ImageView?>(R.id.background_variant_decrease)?.setOnClickListener {
                backgroundVariant?.apply {
                    val currentValue = text.toString().toIntOrNull()
                    text = (currentValue?.minus(1)).toString()
                }
                applyVariantAndRecreate()
            }
        }
    }

    /**
     * Reads the four values by id at call time, so it relies on setupTest having inflated the
     * panel.
     */
    private fun applyVariantAndRecreate() {
        val premiumHelper = PremiumHelper.getInstance()
        with(premiumHelper.variantsUtils) {
            setVariant(
                findViewById<TextView>(R.id.layout_variant_value)?.text?.toString(),
                findViewById<TextView>(R.id.text_variant_value)?.text?.toString(),
                findViewById<TextView>(R.id.cta_animation_value)?.text?.toString(),
                findViewById<TextView>(R.id.background_variant_value)?.text?.toString()
            )
        }
        // Children are removed first, which detaches them from the window before recreate;
        // recreate runs only when the context is itself an Activity.
        removeAllViews()
        (context as? Activity)?.recreate()
    }

}
