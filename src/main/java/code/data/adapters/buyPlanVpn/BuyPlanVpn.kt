/*
 * Plan model for the VPN purchase list: prepare fills the display fields from an Offer, the user's
 * current plan type and a reference monthly price, then returns the same instance. The helpers
 * share the offer field and treat vipDays as a month count that becomes a period label.
 * updateFullPriceForPeriod and updatePriceMonthly read that field, so they fall back to one month
 * until an offer is set.
 */
package code.data.adapters.buyPlanVpn

import code.R
import code.network.api.Offer
import code.utils.Preferences
import code.utils.Res
import java.math.BigDecimal
import java.math.RoundingMode

data class BuyPlanVpn(
    var period: String = "",
    var fullPriceForPeriod: String? = "",
    var discountPercent: String? = "",
    var isActivePlan: Boolean = false,
    var isCheaperPLan: Boolean = false,
    var priceMonthly: String = "",
    var priceCurrency: String = "",
    var expiredTime: String? = "",
    var originalJson: String = "",
    var storeId: String = "",
    var skuDetailsToken: String = "",
    var offer: Offer? = null
) {

    /**
     * Returns the count unchanged with a label: under 12 uses the month plural, exactly 12 reads
     * as one year, and larger counts go to the year plural with the raw count.
     */
    private fun getPeriodByMonth(vipDays: Int): Pair<Int, String> {
        return when {
            vipDays < 12 -> Pair(vipDays, Res.getResources().getQuantityString(R.plurals.CUSTOM_PLURALS_MONTH, vipDays, vipDays))
            vipDays == 12 -> {
                Pair(vipDays, Res.getResources().getQuantityString(R.plurals.CUSTOM_PLURALS_YEARS, 1, 1))
            }
            else -> {
                Pair(vipDays, Res.getResources().getQuantityString(R.plurals.CUSTOM_PLURALS_YEARS, vipDays, vipDays))
            }
        }
    }

    /**
     * Formats the time left until the given epoch millis, using 30-day months and integer
     * division. For example, 100 days left gives 3 months. Anything at or below one minute,
     * including dates already past, shows as one minute.
     */
    private fun getTimeExpText(milliSeconds: Long): String {
        val curTimeMilli = System.currentTimeMillis()
        var res = milliSeconds - curTimeMilli
        return when {
            // Months are used only from 90 days up, so shorter spans stay in days.
            res >= 30L * 24 * 3600 * 1000 * 3 -> {
                res /= (30L * 24 * 3600 * 1000)
                Res.getResources().getQuantityString(R.plurals.CUSTOM_PLURALS_MONTH, res.toInt(), res)
            }

            res >= 3 * 24 * 3600 * 1000 -> {
                res /= 24 * 3600 * 1000
                Res.getResources().getQuantityString(R.plurals.CUSTOM_PLURALS_DAY, res.toInt(), res)
            }

            res >= 3600 * 1000 -> {
                res /= 3600 * 1000
                Res.getResources().getQuantityString(R.plurals.CUSTOM_PLURALS_HOUR, res.toInt(), res)
            }

            res < 3600000 && res > 60000 -> {
                res /= 60000
                Res.getResources().getQuantityString(R.plurals.minutes, res.toInt(), res)
            }

            res <= 60000 -> {
                Res.getResources().getQuantityString(R.plurals.minutes, 1, 1)
            }

            else -> Res.getString(R.string.updating)
        }
    }

    fun prepare(account_plan_type: Int, oldPriceMonthly: Double, offer: Offer): BuyPlanVpn {
        val vipDays = getPeriodByMonth(offer.vipDays)
        // Per-month price: 60.0 over 6 months gives 10.0.
        val roundedPrice = offer.price / vipDays.first
        val accountPlanType =offer.id.toInt()
        val fullPriceWithDiscountForPeriod = when {
            // A discount shows only for multi-month offers other than the current plan: 10.0 per
            // month against oldPriceMonthly 12.5 gives 100 - 80, shown as "20%".
            accountPlanType != account_plan_type && vipDays.first > 1 -> Res.getString(
                R.string.CUSTOM_STRING_DISCOUNT, "${(100 - roundedPrice / oldPriceMonthly * 100).toInt()}%"
            )

            else -> {
                null
            }
        }


        // Expiry text is built only for the active plan, and it stays null when no account is
        // stored.
        val expTime = when {
            accountPlanType != account_plan_type -> {
                null
            }
            else -> {
                Preferences.account()?.let {
                    Res.getString(R.string.CUSTOM_STRING_MY_PLAN_PERIOD, getTimeExpText(it.vpnPlanExpDate))
                }
            }
        }

        val newRoundedPrice = BigDecimal(((Math.floor(roundedPrice * 100) / 100) / vipDays.first).toString()).setScale(2, RoundingMode.HALF_EVEN)
        // offer must be set first: updateFullPriceForPeriod reads it
        this.offer = offer
        storeId = offer.storeId
        period = vipDays.second
        fullPriceForPeriod = updateFullPriceForPeriod(
            "$" + BigDecimal(offer.price.toString()).setScale(2, RoundingMode.HALF_EVEN)
                .toDouble()
        )
        discountPercent = fullPriceWithDiscountForPeriod
        priceMonthly = newRoundedPrice.toDouble().toString()
        priceCurrency = "$"
        expiredTime = expTime
        // The plan is active when the offer id, parsed as an Int, equals the plan type passed in.
        isActivePlan = accountPlanType == account_plan_type
        return this
    }

    /**
     * Single-month offers get null, so no period suffix shows; otherwise the price is followed by
     * the text_for string and the month plural.
     */
    fun updateFullPriceForPeriod(price: String): String? {
        val vipDays = getPeriodByMonth(offer?.vipDays ?: 1)
        return when {
            vipDays.first > 1 -> {
                price +
                        " ${Res.getString(R.string.text_for)} ${Res.getResources().getQuantityString(R.plurals.CUSTOM_PLURALS_MONTH, vipDays.first, vipDays.first)}"
            }
            else -> {
                null
            }
        }
    }

    // priceMonthly is given in micros
    fun updatePriceMonthly(priceMonthly: Long): String {
        // Long division by the month count truncates before the conversion: 59,990,000 micros over
        // 6 gives 9,998,333, which rounds to "10.00", while 60,000,000 gives "10.0".
        return (priceMonthly / getPeriodByMonth(offer?.vipDays ?: 1).first).toDouble().let {
            if ((it % 1000000) == 0.0) {
                (it / 1000000).toString()
            } else {
                BigDecimal(it / 1000000).setScale(2, RoundingMode.HALF_EVEN).toString()
            }
        }
    }


}
