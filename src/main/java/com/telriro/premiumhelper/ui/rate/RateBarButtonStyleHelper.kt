/*
 * Builds the drawables and color lists that style the rate bar's buttons from a
 * RateBarDialogStyle's color resources. Every background starts from the same rounded
 * GradientDrawable with an 8 dp corner. createBackgroundDrawable repaints that shape with the
 * style's background color, while createRippleDrawable wraps it in a ripple whose color follows
 * pressed, enabled and disabled states. In createRippleDrawable, missing style colors fall back to
 * a default style that the caller passes in.
 */
package com.telriro.premiumhelper.ui.rate

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.telriro.premiumhelper.R

class RateBarButtonStyleHelper {
    /**
     * Create background
     *
     * @param context Context
     * @param style
     * @return background
     */
    private fun createBackground(context: Context, style: RateDialogConfiguration.RateBarDialogStyle): GradientDrawable {
        val background = GradientDrawable()
        background.cornerRadius = 8.dpToPx().toFloat()
        background.setColor(ContextCompat.getColor(context, style.normalColorRes))
        return background
    }

    /**
     * Converts dp to pixels with the system display density and truncates the result; at density
     * 2.75, 8 dp gives 22 px.
     */
    private fun Int.dpToPx() = (this * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Create state color list
     *
     * @param normalColor Int
     * @param pressedColor Int
     * @param disabledColor Int
     * @return color state list
     */
    private fun createStateColorList(
        @ColorInt normalColor: Int,
        @ColorInt pressedColor: Int,
        @ColorInt disabledColor: Int
    ): ColorStateList {
        // ColorStateList takes the first state set that matches, so order matters: pressed wins
        // over enabled, and the empty set at the end catches every other case, which is a disabled
        // view that is not pressed.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf()
            ),
            intArrayOf(
                pressedColor,
                normalColor,
                disabledColor
            )
        )
    }

    /**
     * Create tint list
     *
     * @param context Context
     * @param colorRes Int
     * @return color state list
     */
    fun createTintList(context: Context, colorRes: Int): ColorStateList {
        val color = ContextCompat.getColor(context, colorRes)
        // Disabled keeps the color's RGB but sets alpha to 176 of 255, about 69% opaque; the
        // negative state_enabled entry matches views that are not enabled.
        val colors = intArrayOf(
            Color.argb(176, Color.red(color), Color.green(color), Color.blue(color)), // Disabled
            color  // Enabled
        )
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled)
        )
        return ColorStateList(states, colors)
    }

    /**
     * Create background drawable
     *
     * @param context Context
     * @param style
     * @return drawable
     */
    fun createBackgroundDrawable(
        context: Context,
        style: RateDialogConfiguration.RateBarDialogStyle,
    ): Drawable {
        // createBackground first paints normalColorRes, and this call overwrites that color at
        // once, so only the rounded shape is kept; a null backgroundColorRes falls back to
        // R.color.j.
        return createBackground(context, style)
            .apply { setColor(ContextCompat.getColor(context, style.backgroundColorRes ?: R.color.j)) }
    }

    /**
     * Create ripple drawable
     *
     * @param context Context
     * @param style
     * @param defaultRateBarStyle
     * @return drawable
     */
    fun createRippleDrawable(
        context: Context,
        style: RateDialogConfiguration.RateBarDialogStyle,
        defaultRateBarStyle: RateDialogConfiguration.RateBarDialogStyle,
    ): RippleDrawable {
        // The normal ripple color comes from the default style, not from style.
        val normalColor = ContextCompat.getColor(context, defaultRateBarStyle.normalColorRes)
        // The pressed color prefers the given style; if that is null, the default style's
        // pressedColorRes is used, and it must be non-null or the !! throws NullPointerException.
        val pressedColor = style.pressedColorRes?.let { ContextCompat.getColor(context, it) } ?: run {
            ContextCompat.getColor(context, defaultRateBarStyle.pressedColorRes!!)
        }
        // The disabled color reuses the background color, with the same style-then-default
        // fallback and the same non-null requirement on the default.
        val disabledColorRes = style.backgroundColorRes ?: defaultRateBarStyle.backgroundColorRes!!
        val disabledColor = ContextCompat.getColor(context, disabledColorRes)

        val colorStateList = createStateColorList(normalColor, pressedColor, disabledColor)
        // With a null mask, the ripple is clipped to the rounded content layer, which is filled
        // with style's normalColorRes.
        return RippleDrawable(colorStateList, createBackground(context, style), null)
    }

    companion object
}
