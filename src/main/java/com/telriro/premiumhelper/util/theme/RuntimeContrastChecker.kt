/*
 * Checks whether the activity's theme colors pass the contrast ratio. Each check resolves a
 * content attribute and a background attribute to ARGB ints and, when given, an opacity attribute.
 * It blends the content over the background, compares relative luminances and throws
 * IllegalStateException naming both attributes if the ratio is under the threshold.
 * checkAppContrast runs a fixed list of checks in order, and the first failure stops the rest. An
 * attribute the theme cannot resolve throws IllegalArgumentException instead.
 */
package com.telriro.premiumhelper.util.theme

import android.content.Context
import android.util.TypedValue

import androidx.annotation.AttrRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.telriro.premiumhelper.R

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/*
 * Verifies that pairs of theme colours satisfy WCAG 2.1 contrast ratios
 * and throws if a pair falls below the required ratio.
 */
class RuntimeContrastChecker {
    // Determines the required contrast ratio for different content types according
    // to WCAG.
    private enum class ContrastContentType {
        NORMAL_TEXT,  // requires 4.5:1
        LARGE_TEXT,   // requires 3.0:1
        NON_TEXT_UI   // requires 3.0:1
    }

    private fun checkContrast(
        context: Context, @AttrRes contentColorAttr: Int, @AttrRes backgroundColorAttr: Int,
        @AttrRes contentOpacityAttr: Int?, contentType: ContrastContentType
    ) {
        val contrastThreshold: Double
        // The else branch stands for NORMAL_TEXT, the only type that needs 4.5.
        contrastThreshold = when (contentType) {
            ContrastContentType.LARGE_TEXT -> 3.0
            ContrastContentType.NON_TEXT_UI -> 3.0
            else -> 4.5 // NORMAL_TEXT
        }
        val contentColor = resolveColor(context, contentColorAttr)
        val backgroundColor = resolveColor(context, backgroundColorAttr)
        val contentOpacity =
            if (contentOpacityAttr != null) resolveAlpha(context, contentOpacityAttr) else 1f
        // Only surfaceColor has a fallback. If it resolves to 0, fully transparent black, the
        // default surface color resource is used instead. Other backgrounds are taken as resolved,
        // and their alpha byte is later ignored.
        val actualBackground =
            if (backgroundColor == 0 && backgroundColorAttr == R.attr.surfaceColor) {
                ContextCompat.getColor(
                    context, R.color.default_surface_color
                )
            } else {
                backgroundColor
            }
        val ratio = contrastRatio(contentColor, actualBackground, contentOpacity)
        if (ratio < contrastThreshold) {
            throw IllegalStateException(
                "Contrast ratio " + ratio + " too low between the content: "
                        + attrName(contentColorAttr) + " and the background: "
                        + attrName(backgroundColorAttr) + ". Content alpha: " + contentOpacity
            )
        }
    }

    /*
     * Calculates the contrast ratio between two RGB colours with a given opacity
     * for the content. Implements algorithm from WCAG 2.1.
     */
    private fun contrastRatio(content: Int, background: Int, contentAlpha: Float): Double {
        // Content is alpha-blended onto the background per channel as content*a +
        // background*(1-a). For example, white at 0.5 over black gives 0.5 per channel. That
        // linearizes to about 0.214, so the ratio is (0.214+0.05)/(0+0.05), about 5.3, while
        // opaque white on black gives 21.
        val (cr, g1, b1) = channelsOf(content)
        val (br, g2, b2) = channelsOf(background)
        val cr2: Double
        val g: Double
        val b: Double
        val invA = (1 - contentAlpha).toDouble()
        cr2 = cr * contentAlpha + br * invA
        g = g1 * contentAlpha + g2 * invA
        b = b1 * contentAlpha + b2 * invA
        val l1 = luminance(cr2, g, b)
        // The background uses its own unblended channels. max and min make the result independent
        // of which color is lighter, so the ratio is always at least 1.
        val l2 = luminance(br, g2, b2)
        val contRatio = (max(l1, l2) + 0.05) / (min(l1, l2) + 0.05)
        return contRatio
    }

    /**
     * Drops the alpha byte. For 0xFF336699 the channels are 0x33/255 = 0.2, 0x66/255 = 0.4 and
     * 0x99/255 = 0.6.
     */
    private fun channelsOf(color: Int): Triple<Double, Double, Double> {
        val r = (color shr 16 and 0xFF) / 255.0
        val g = (color shr 8 and 0xFF) / 255.0
        val b = (color and 0xFF) / 255.0
        return Triple(r, g, b)
    }

    /**
     * The weights sum to 1, so for channels in 0..1 the luminance also stays in 0..1.
     */
    private fun luminance(r: Double, g: Double, b: Double): Double {
        return 0.2126 * linearize(r) + 0.7152 * linearize(g) + 0.0722 * linearize(b)
    }

    // Converts an sRGB channel value to linear light
    private fun linearize(c: Double): Double {
        // Piecewise sRGB curve: below the cutoff the curve is linear, above it a power curve is
        // used.
        if (c <= 0.03928) {
            return c / 12.92
        }
        return ((c + 0.055) / 1.055).pow(2.4)
    }

    /**
     * Scans the public static int fields of R.attr in turn and returns the first name whose value
     * equals the id, or null. It serves only to make error messages readable.
     */
    private fun attrName(@AttrRes attrId: Int): String? {
        // Find the attribute's field name in R.attr via reflection
        val field = R.attr::class.java.fields
        for (field in field) {
            if (field.getInt(null) == attrId) {
                return field.name
            }
        }
        return null
    }

    /**
     * Resolves with references followed. If the final value came from a resource, the color is
     * loaded from it; otherwise data holds the literal color int.
     */
    private fun resolveColor(context: Context, @AttrRes attrId: Int): Int {
        val typedValue = TypedValue()
        val success = context.theme.resolveAttribute(attrId, typedValue, true)
        require(success) { "Attribute not found in theme: " + attrName(attrId) }
        if (typedValue.resourceId != 0) {
            return context.resources.getColor(typedValue.resourceId)
        }
        return typedValue.data
    }

    /**
     * Returns a float as is and an integer as its plain value, so 1 gives 1.0. A fraction is taken
     * against a base of 1, so 50% gives 0.5. A dimension or any other type throws.
     */
    private fun resolveAlpha(context: Context, @AttrRes alpha: Int): Float {
        val typedValue = TypedValue()
        val success =
            context.theme.resolveAttribute(alpha, typedValue, true)
        require(success) { "Attribute not found in theme: " + attrName(alpha) }
        return when (typedValue.type) {
            TypedValue.TYPE_FLOAT -> typedValue.float
            TypedValue.TYPE_INT_DEC, TypedValue.TYPE_INT_HEX -> typedValue.data.toFloat()
            TypedValue.TYPE_FRACTION -> typedValue.getFraction(1f, 1f)
            TypedValue.TYPE_DIMENSION -> throw IllegalArgumentException(
                "Attribute is dimension; expected fraction or float."
            )

            else -> throw IllegalArgumentException(
                "Unsupported type for opacity: " + typedValue.type
            )
        }
    }

    /**
     * Runs eight checks against the activity's theme. mainTextColor on mainBackgroundColor is
     * checked three ways: as large text, as faded normal text, and as opaque normal text. So
     * opaque main text must reach 4.5 even though the large-text check accepts 3.0.
     */
    fun checkAppContrast(context: AppCompatActivity) {
        checkContrast(
            context,
            R.attr.surfaceTextColor,
            R.attr.surfaceColor,
            null,
            ContrastContentType.NORMAL_TEXT
        )

        checkContrast(
            context,
            R.attr.iconColor,
            R.attr.mainBackgroundColor,
            R.attr.iconAlpha,
            ContrastContentType.NON_TEXT_UI
        )

        checkContrast(
            context,
            R.attr.controlColor,
            R.attr.mainBackgroundColor,
            null,
            ContrastContentType.NON_TEXT_UI
        )

        checkContrast(
            context,
            R.attr.mainTextColor,
            R.attr.mainBackgroundColor,
            null,
            ContrastContentType.LARGE_TEXT
        )

        // With contentAlpha applied the text is blended toward the background, so this check can
        // fail where the opaque one passes.
        checkContrast(
            context,
            R.attr.mainTextColor,
            R.attr.mainBackgroundColor,
            R.attr.contentAlpha,
            ContrastContentType.NORMAL_TEXT
        )

        checkContrast(
            context,
            R.attr.secondaryIconColor,
            R.attr.mainBackgroundColor,
            null,
            ContrastContentType.NON_TEXT_UI
        )

        checkContrast(
            context,
            R.attr.mainTextColor,
            R.attr.mainBackgroundColor,
            null,
            ContrastContentType.NORMAL_TEXT
        )

        checkContrast(
            context,
            R.attr.secondaryTextColor,
            R.attr.mainBackgroundColor,
            R.attr.contentAlpha,
            ContrastContentType.LARGE_TEXT
        )
    }
}
