/*
 * Shows a "try for zero" line whose price is zero in the currency reported by the premium screen's
 * UI state. Each state that the host PremiumActivity emits goes to updatePrice, which formats the
 * price and then posts setPriceText onto the view's message queue.
 */
package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.ConfigurationCompat
import com.telriro.premium.PremiumActivity
import com.telriro.premium.PremiumViewModel.PremiumUiState
import com.telriro.premiumhelper.R
import java.text.NumberFormat
import java.util.Currency

class TryForZeroTextView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  AppCompatTextView(context, attrs, defStyleAttr) {

  // Only Success states change the text. With en_US as the first configured locale and code "EUR",
  // the price becomes "€0.00". A null code, or any exception such as one from an unknown currency
  // code, yields plain "0.00".
  private fun updatePrice(state: PremiumUiState) {
    if (state is PremiumUiState.Success) {
      val price = try {
        val code = state.currencyCode()
        if (code != null) {
          (ConfigurationCompat.getLocales(context.resources.configuration).get(0)
            ?.let { locale -> NumberFormat.getCurrencyInstance(locale) } ?: NumberFormat.getCurrencyInstance())
            .apply {
              currency = Currency.getInstance(code)
            }.format(0.0) ?: "0.00"
        } else {
          "0.00"
        }
      } catch (e: Exception) {
        "0.00"
      }
      post { setPriceText(this, price) }
    }
  }

  // Each attach adds another observer bound to the activity's lifecycle. A context other than
  // PremiumActivity is never observed, so the text stays as inflated.
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    (context as? PremiumActivity)?.let { activity ->
      activity.viewModel.uiState().observe(activity) {
        onUiStateChanged(this, it)
      }
    }
  }

  companion object {
    private fun onUiStateChanged(
      view: TryForZeroTextView,
      state: PremiumUiState
    ) {
      view.updatePrice(state)
    }

    private fun setPriceText(view: TryForZeroTextView, price: String) {
      view.text = String.format(view.context.getString(R.string.try_for_zero_text), price)
    }
  }
}
