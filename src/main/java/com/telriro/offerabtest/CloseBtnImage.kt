/*
 * An image view that tints its drawable once, at construction, with a color picked by index.
 * Indexes 1 to 6 read the theme attributes closeButtonTint1 to closeButtonTint6, and any other
 * index, or a missing attribute, uses close_button_default_tint.
 */
package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.android.material.color.MaterialColors
import com.telriro.premiumhelper.R

class CloseBtnImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        // The tint is resolved once in init, against this view's theme. The app has no offer A/B
        // test (no offer style): the default style's index 0 gives close_button_default_tint.
        setupTint(0)
    }

    private fun resolveTintColor(colorIndex: Int): Int {
        // The fallback is resolved first so that every branch has a color; for example, index 3 in
        // a theme that does not define closeButtonTint3 returns this color.
        val textColorSecondary = ContextCompat.getColor(context, R.color.close_button_default_tint)
        return when (colorIndex) {
            1 -> MaterialColors.getColor(
                this,
                R.attr.closeButtonTint1,
                textColorSecondary
            )
            2 -> MaterialColors.getColor(
                this,
                R.attr.closeButtonTint2,
                textColorSecondary
            )
            3 -> MaterialColors.getColor(
                this,
                R.attr.closeButtonTint3,
                textColorSecondary
            )
            4 -> MaterialColors.getColor(
                this,
                R.attr.closeButtonTint4,
                textColorSecondary
            )
            5 -> MaterialColors.getColor(
                this,
                R.attr.closeButtonTint5,
                textColorSecondary
            )
            6 -> MaterialColors.getColor(
                this,
                R.attr.closeButtonTint6,
                textColorSecondary
            )
            else -> textColorSecondary
        }
    }

    private fun setupTint(tintIndex: Int) {
        val tintColor = resolveTintColor(tintIndex)
        // The int overload of setColorFilter applies the color in SRC_ATOP mode, so the drawable
        // keeps its shape and its pixels take this color.
        setColorFilter(tintColor)
    }
}
