/*
 * Maps numeric A/B variant ids for the premium screen to layout, drawable and button resources,
 * and maps resources back to ids. Layout ids come from a fixed table of six entries, while
 * backgrounds are found by drawable name at runtime. buildLookupPattern supplies the regex used to
 * pull each id out of a variant key.
 */
package com.telriro.offerabtest

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.telriro.premiumhelper.R

private var layoutByVariantId = hashMapOf(
  1 to R.layout.premium_variant_layout_1,
  2 to R.layout.premium_variant_layout_2,
  3 to R.layout.premium_variant_layout_3,
  4 to R.layout.premium_variant_layout_4,
  5 to R.layout.premium_variant_layout_5,
  6 to R.layout.premium_variant_layout_6,
)

private val backgroundVariantIds = listOf(3, 4, 5, 6)

@DrawableRes
fun getBackgroundDrawableId(context: Context, bgId: Int?): Int? {
  if (bgId != null) {
    val bgDrawableName = "growth_ps_test_background_$bgId"
    // getIdentifier gives 0 when no drawable has that name, and that becomes null. For example, id
    // 5 looks up growth_ps_test_background_5.
    val i = context.resources.getIdentifier(bgDrawableName, "drawable", context.packageName)
    return (i != 0).takeIf { it }?.let { i }
  }
  return null
}

fun getBackgroundName(context: Context, @DrawableRes backgroundId: Int?): String {
  val resourceName = if (backgroundId != null) {
    context.resources.getResourceName(backgroundId)
  } else {
    null
  }
  // If the prefix is absent, substringAfter returns the whole resource name.
  return if (!resourceName.isNullOrBlank()) {
    // Resource name looks like 'package:drawable/growth_ps_test_background_<id>'
    resourceName.substringAfter("growth_ps_test_background_")
  } else {
    "(N/A)"
  }
}

fun findCtaButtonType(textVariantId: Int?, animationVariantId: Int?): CtaButtonType? {
  return CtaButtonType.entries.find {
    it.textVariant == textVariantId && it.animationVariant == animationVariantId
  }
}

@LayoutRes
fun getLayoutId(layoutId: Int?): Int? {
  return layoutId?.run { layoutByVariantId[this] }
}

fun findVariantIdForLayout(@LayoutRes layoutId: Int): String {
  // No exact 'findKey' for value in Map, so iterate over the entries.
  val variantId = layoutByVariantId.entries.find { (_, _layoutId) -> layoutId == _layoutId}?.key
  return variantId?.toString().orEmpty()
}

fun buildLookupPattern(textToFind: String): String {
  // Matches, without consuming, the text after the token up to the next "_#" or the end of the
  // string, so "_#LY" in "_#LY3_#CT2" finds "3". The token is inserted unescaped, so any regex
  // symbols in it act as syntax.
  return "(?<=$textToFind)(.*?)(?=$|_#)"
}

fun isKnownBackground(backgroundId: Int?): Boolean {
  return backgroundId?.run { backgroundVariantIds.contains(this) } ?: false
}
