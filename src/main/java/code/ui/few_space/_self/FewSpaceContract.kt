/*
 * Pairs the few-space screen's view, which shows loading, items and a done state and exposes its
 * activity, with a presenter that receives the screen's three kinds of click.
 */
package code.ui.few_space._self

import androidx.appcompat.app.AppCompatActivity
import code.data.TrashType
import code.data.items.OfferClearTrashItemInfo
import code.ui.base.BaseContract

interface FewSpaceContract {

    interface View : BaseContract.View {
        fun showAccelerationDone()
        fun changeStateLoading(text: String?)
        fun showItems(itemsList: MutableList<OfferClearTrashItemInfo>)
        val asActivity: AppCompatActivity
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun clickOnMainAction()
        fun clickOnTrashType(type: TrashType)
        fun clickOnExtraAction()

    }
}
