/*
 * Renders one purchasable plan row from a BuyPlanVpn model and reports taps to a listener.
 * Assigning model fills the period, monthly price and currency labels. It then switches the row
 * background and the G5 badge between active, cheaper and plain states. Two layout-param helpers
 * realign the badge and the h2 container. Optional discount, full-price and expiry labels appear
 * only when their strings are non-empty. A tap does nothing until both model and listener are set.
 */
package code.data.adapters.buyPlanVpn

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import code.R
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView

class BuyPlanVpnView : BaseRelativeLayout, IModelView<BuyPlanVpn> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override var listener: IModelView.Listener? = null

    override fun prepareView() {
        // Skips wiring the click handler in the layout editor preview, so the preview never tries
        // to reach a model or listener.
        if (isInEditMode) return

        setOnClickListener {
            // A tap forwards the current model with action code 12, and a null model or listener
            // turns the tap into a no-op.
            model?.let { listener?.onModelAction(12, it) }
        }
    }

    /**
     * Left-aligns the G5 badge when passed true and right-aligns it when passed false. The gravity
     * change only takes effect when the badge's params are LinearLayoutCompat params.
     */
    private fun setupTopView(isPaddingDifState: Boolean) = findViewById<AppCompatTextView>(R.id.G5)?.run {
        var lpTop = layoutParams

        lpTop = (lpTop as? LinearLayoutCompat.LayoutParams)?.apply {
            gravity = if (isPaddingDifState) Gravity.LEFT else Gravity.RIGHT
        }

        // Reassigning layoutParams makes the view request a new layout, which applies the changed
        // gravity; mutating the params object alone would not.
        findViewById<AppCompatTextView>(R.id.G5)?.layoutParams = lpTop
    }

    /**
     * Sets the h2 container's gravity inside its LinearLayoutCompat parent. The model setter
     * passes TOP for the active plan and CENTER_VERTICAL otherwise.
     */
    private fun setupViewGravity(gravity: Int) = findViewById<LinearLayoutCompat>(R.id.h2)?.run {
        var lpTop = layoutParams
        lpTop = (lpTop as? LinearLayoutCompat.LayoutParams)?.apply {
            this.gravity = gravity
        }

        findViewById<LinearLayoutCompat>(R.id.h2)?.layoutParams = lpTop
    }

    override var model: BuyPlanVpn? = null
        set(model) {
        // Stores the model before binding so the click handler always sees the newest value. A
        // null model is kept but leaves the previous labels on screen.
        field = model

        model?.let {
            findViewById<AppCompatTextView>(R.id.G6)?.text = it.period
            findViewById<AppCompatTextView>(R.id.K6)?.text = it.priceMonthly
            findViewById<AppCompatTextView>(R.id.s7)?.text = Res.formatString(R.string.payed_new_plan, it.priceCurrency)

            // There are three badge states. An active plan gets the selected background and a blue
            // right-aligned label, a cheaper plan gets a green left-aligned label, and any other
            // plan hides the badge. Active wins when both flags are true.
            if (it.isActivePlan) {
                findViewById<View>(R.id.N7)?.background = Res.getAppContext().getDrawable(R.drawable.background_purchase_select)
                findViewById<AppCompatTextView>(R.id.G5)?.run {
                    visibility = View.VISIBLE
                    text = Res.string(R.string.active_plan)
                    setTextColor(Res.color(R.color.blue_color))
                }
                setupTopView(false)
                setupViewGravity(Gravity.TOP)
            } else {
                findViewById<View>(R.id.N7)?.background = Res.getAppContext().getDrawable(R.drawable.background_purchase)
                // The badge is hidden first and re-shown below only for cheaper plans, so a reused
                // row never keeps an earlier badge.
                findViewById<AppCompatTextView>(R.id.G5)?.visibility = View.GONE
                setupViewGravity(Gravity.CENTER_VERTICAL)

                if (it.isCheaperPLan) {
                    findViewById<AppCompatTextView>(R.id.G5)?.run {
                        visibility = View.VISIBLE
                        text = Res.string(R.string.cheaper)
                        setTextColor(Res.color(R.color.dark_green))
                    }

                    setupTopView(true)
                } else {
                    if (!it.isActivePlan)
                        findViewById<AppCompatTextView>(R.id.G5)?.visibility = View.GONE
                }
            }

            // Each optional label follows the same rule: null or empty hides it and any other text
            // shows it. A row reused for another plan therefore never shows stale values.
            if (it.discountPercent.isNullOrEmpty()) {
                findViewById<TextView>(R.id.a6)?.visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.a6)?.run {
                    visibility = View.VISIBLE
                    text = it.discountPercent
                }
            }

            if (it.fullPriceForPeriod.isNullOrEmpty()) {
                findViewById<TextView>(R.id.j6)?.visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.j6)?.run {
                    visibility = View.VISIBLE
                    text = it.fullPriceForPeriod
                }
            }

            if (it.expiredTime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.h6)?.visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.h6)?.run {
                    visibility = View.VISIBLE
                    text = it.expiredTime
                }
            }
        }
    }

}
