/*
 * Declares both sides of the cooler screen: the view shows the final temperature and exposes its
 * activity for the rating dialog, while the presenter drives the measurement, the completion step
 * and the rating gate that delays closing.
 */
package code.ui.main_section_cleaner.cooler_detail

import androidx.appcompat.app.AppCompatActivity
import code.ui.base.BaseContract
import code.utils.interfaces.ISupportCustomAnalytics

interface CoolerDetailContract {
    interface View : BaseContract.View {
        val activity: AppCompatActivity
        fun showCoolingResult(temp: Float, txtRes: Int)
    }

    interface Presenter : BaseContract.Presenter<CoolerDetailContract.View>, ISupportCustomAnalytics {
        fun onCoolingComplete()
        fun coolingCpuTemp()
        fun doAfterRating(callback: () -> Unit)
        fun processRating(action: Int)
        fun processCancelRating()
    }
}
