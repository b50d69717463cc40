/*
 * Wraps a BuyPlanVpn as an adapter item for BuyPlanVpnView, using the plan list-item layout;
 * toString delegates to the model.
 */
package code.data.adapters.buyPlanVpn

import code.R
import code.data.adapters.base.AdapterItem

class BuyPlanVpnInfo(model: BuyPlanVpn) : AdapterItem<BuyPlanVpn, BuyPlanVpnView>(model) {
    override fun getLayoutRes(): Int {
        return R.layout.layout_buy_plan_item_list
    }

    override fun toString(): String {
        return model.toString()
    }

}
