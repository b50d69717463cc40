/*
 * Decides which premium-screen design variant to show from a key such as "_#LY3_#CT2_#CA1_#BI5",
 * which holds a layout, a CTA text, a CTA animation and a background id. restoreVariant or
 * setVariant sets the key and calls loadVariantValues, which regex-parses each dimension into
 * variantValues. getVariant then resolves those ids to resources, falls back to defaultVariant on
 * any gap, and caches the result in currentVariant. Each displayed choice is recorded as a user
 * property, and parsing or mapping failures are logged as events.
 */
package com.telriro.offerabtest

import android.app.Application
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PremiumHelperUtils

class VariantsUtils(private val application: Application, private val configuration: Configuration) {
  private var variantKey = buildVariantKey("1", "1", "1", "1")
  private var currentVariant: PremiumVariant? = null
  /**
   * Fallback used whenever parsing or mapping fails; its "(N/A)" background means it has no
   * background drawable.
   */
  private val defaultVariant =
    PremiumVariant(buildVariantKey("1", "1", "1", "(N/A)"),
      1,
      R.layout.premium_variant_layout_1,
      CtaButtonType.START_FREE_TRIAL,
      null)

  private fun matchVariant(regexPattern: String, variant: String): MatchResult {
    return try {
      // No match means the token is missing from the key, which is reported as NoDimension. A
      // captured value such as "(N/A)" fails toIntOrNull and becomes InvalidValue, and an empty
      // capture, as in "_#LY_#CT1", is invalid too.
      val result = regexPattern.toRegex(RegexOption.IGNORE_CASE).find(variant)
        ?: return MatchResult.NoDimension
      result.value.run {
        if (isNotBlank()) {
          val intValue = toIntOrNull() ?: return MatchResult.InvalidValue(this)
          MatchResult.HasValue(intValue)
        } else {
          MatchResult.InvalidValue("")
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      MatchResult.Error(e)
    }
  }

  /**
   * A missing dimension defaults to 1, while an invalid or failing one returns null, which sends
   * the caller to the default variant.
   */
  private fun parseMatchResult(result: MatchResult): Int? {
    return when (result) {
      is MatchResult.InvalidValue -> {
        logVariantEvent("ERROR_PARSING_VARIANT")
        null
      }

      is MatchResult.NoDimension -> 1
      is MatchResult.Error -> {
        FirebaseCrashlytics.getInstance().recordException(result.throwable)
        logVariantEvent("EXCEPTION_PARSING_VARIANT")
        null
      }

      is MatchResult.HasValue -> result.value
    }
  }

  private fun loadVariantValues() {
    variantValues.clear()
    val layoutVariant: Int? = parseMatchResult(matchVariant(buildLookupPattern(LAYOUT_VARIANT_TOKEN), variantKey))
    val textVariant = parseMatchResult(matchVariant(buildLookupPattern(TEXT_VARIANT_TOKEN), variantKey))
    val animationVariant = parseMatchResult(matchVariant(buildLookupPattern(ANIMATION_VARIANT_TOKEN), variantKey))
    val backgroundVariant = parseMatchResult(matchVariant(buildLookupPattern(BACKGROUND_VARIANT_TOKEN), variantKey))
    // If any dimension is null, variantValues stays empty and the default is marked at once.
    // setVariant clears currentVariant afterwards, so in that path getVariant maps the empty
    // values and falls back again.
    if (layoutVariant == null || textVariant == null || animationVariant == null || backgroundVariant == null) {
      markVariantDisplayed(defaultVariant)
    } else {
      variantValues[LAYOUT_VARIANT_TOKEN] = layoutVariant
      variantValues[TEXT_VARIANT_TOKEN] = textVariant
      variantValues[ANIMATION_VARIANT_TOKEN] = animationVariant
      variantValues[BACKGROUND_VARIANT_TOKEN] = backgroundVariant
    }
  }

  private fun buildVariantKey(
    layout: String,
    text: String,
    animation: String,
    background: String
  ): String {
    return "$LAYOUT_VARIANT_TOKEN$layout$TEXT_VARIANT_TOKEN$text$ANIMATION_VARIANT_TOKEN$animation$BACKGROUND_VARIANT_TOKEN$background"
  }

  private fun recordProperty(key: String, value: String) {
    PremiumHelper.getInstance().userProperties.recordProperty(key, value)
  }

  private fun logVariantEvent(eventType: String) {
    PremiumHelper
      .getInstance()
      .eventsManager
      .logEvent(eventType, bundleOf("growth_ps_variant" to variantKey))
  }

  private fun markVariantDisplayed(variant: PremiumVariant) {
    currentVariant = variant

    // Record the displayed variant
    recordProperty("growth_ps_variant_displayed", variant.variantKey)
  }

  /**
   * Reports unsupported when there is no layout id, or when the layout id is in
   * backgroundVariantIds (3 to 6) but no background drawable was found. Layout 1 or 2 without a
   * drawable passes.
   */
  private fun isUnsupportedVariant(layoutVariantId: Int?, backgroundId: Int?): Boolean {
    if (layoutVariantId != null && backgroundId == null) {
      return isKnownBackground(layoutVariantId)
    }
    return layoutVariantId == null
  }

  private val variantValues = HashMap<String, Int>()
  /**
   * These getters return the text "null" when variantValues has no entry, as after a fallback to
   * the default.
   */
  fun getCtaAnimationVariant(): String {
    return variantValues[ANIMATION_VARIANT_TOKEN].toString()
  }

  fun getBackgroundVariant(): String {
    return variantValues[BACKGROUND_VARIANT_TOKEN].toString()
  }

  fun getTextVariant(): String {
    return variantValues[TEXT_VARIANT_TOKEN].toString()
  }

  fun getLayoutVariant(): String {
    return variantValues[LAYOUT_VARIANT_TOKEN].toString()
  }

  fun getVariant(): PremiumVariant {
    return currentVariant ?: run {

      // Get values
      val layoutVariantId = variantValues[LAYOUT_VARIANT_TOKEN]
      val ctaTextVariantId = variantValues[TEXT_VARIANT_TOKEN]
      val ctaAnimationVariantId = variantValues[ANIMATION_VARIANT_TOKEN]
      val backgroundId = variantValues[BACKGROUND_VARIANT_TOKEN]

      // Load variant resources
      val layoutResource = getLayoutId(layoutVariantId)
      val ctaButtonType = findCtaButtonType(ctaTextVariantId, ctaAnimationVariantId)
      val backgroundDrawableId = getBackgroundDrawableId(application, backgroundId)

      // Unsupported design variant
      if (layoutResource == null || ctaButtonType == null || isUnsupportedVariant(layoutVariantId, backgroundDrawableId)) {
        logVariantEvent("ERROR_MAPPING_VARIANT")
        markVariantDisplayed(defaultVariant)
        return defaultVariant
      }

      // The key is rebuilt from what was actually resolved. If a CtaButtonType matches text 2 and
      // animation 1, ids 3, 2, 1 and 5 give "_#LY3_#CT2_#CA1_#BI5". A missing drawable turns the
      // background part into "(N/A)".
      val resolvedVariantKey = buildVariantKey(
        findVariantIdForLayout(layoutResource),
        ctaButtonType.textVariant.toString(),
        ctaButtonType.animationVariant.toString(),
        getBackgroundName(application, backgroundDrawableId)
      )

      markVariantDisplayed(
        PremiumVariant(
          resolvedVariantKey,
          layoutVariantId ?: 1,
          layoutResource,
          ctaButtonType,
          backgroundDrawableId
        )
      )
      // markVariantDisplayed has just set currentVariant, so the non-null assertion holds.
      currentVariant!!
    }
  }

  fun restoreVariant() {
    val currentVersionCode = PremiumHelperUtils.getAppVersionCode(application, application.packageName)
    // The codes are split on runs of non-digits, so "101, 102" allows versions 101 and 102 only.
    val variantVersionCodes = configuration.get("growth_ps_test_version_codes", "")
    // A non-blank version list disables the test unless one of its entries is the current version
    // code. The variant then falls back to the default.
    if (variantVersionCodes.isNotBlank() && currentVersionCode.toString() !in variantVersionCodes.split(Regex("\\D+"))) {
      variantKey = buildVariantKey("1", "1", "1", "1")
      recordProperty("growth_ps_variant", "")
      markVariantDisplayed(defaultVariant)
    } else {
      // The remote key is trimmed before parsing. When it is unset, the all-ones key parses to 1
      // for every dimension. Unless parsing fails, currentVariant is not reset here, so a variant
      // cached earlier is still returned by getVariant.
      variantKey = PremiumHelper.getInstance().configuration.get("growth_ps_variant", buildVariantKey("1", "1", "1", "1")).toString().trim()
      recordProperty("growth_ps_variant", variantKey)
      loadVariantValues()
    }
  }

  fun setVariant(layout: String,
    text: String,
    animation: String,
    background: String) {
    variantKey = buildVariantKey(layout, text, animation, background)
    loadVariantValues()
    // Cleared after loading, including a default that loadVariantValues may have just marked, so
    // the next getVariant call resolves the new values.
    currentVariant = null
  }

  companion object {
    /**
     * Tokens mark where each dimension starts in the key. Each one begins with "_#", which the
     * lookahead in buildLookupPattern uses to end the previous value.
     */
    private const val LAYOUT_VARIANT_TOKEN = "_#LY"
    private const val TEXT_VARIANT_TOKEN = "_#CT"
    private const val BACKGROUND_VARIANT_TOKEN = "_#BI"
    private const val ANIMATION_VARIANT_TOKEN = "_#CA"
    /**
     * True when the testing user property is set or a non-blank remote variant key exists.
     */
    fun isTestingEnabled(): Boolean {
      return PremiumHelper.getInstance().userProperties
        .getBoolean("growth_premium_testing", false) || PremiumHelper.getInstance().configuration
        .get("growth_ps_variant", "")
        .toString().trim().isNotBlank()
    }
  }
}
