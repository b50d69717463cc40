/*
 * Adds an automatic rating prompt to the base presenter. On each onStart in the third session, it
 * shows the dialog once at least 20 seconds have passed since the stored rating start time,
 * delaying the remainder if needed. onStop cancels a pending delayed check so it cannot fire after
 * the screen stops.
 */
package code.ui.base

import code.utils.Preferences
import code.utils.interfaces.ISupportApi
import code.utils.managers.SessionManager
import code.utils.tools.Tools

abstract class BasePresenterSupportRatingDialog<V : BaseContract.View> : BasePresenter<V>(),
    ISupportApi {


    /**
     * A single Runnable instance is kept in this field so that cancelRunnable in onStop removes
     * the same object that runDelayed posted.
     */
    private val checkRatingRunnable: Runnable =
        Runnable { showRateAppDialogAuto(this@BasePresenterSupportRatingDialog) }

    private fun showRateAppDialogAuto(presenter: BasePresenterSupportRatingDialog<*>) {
        presenter.showRateAppDialog(auto = true)
    }


    private fun checkRatingSession() { // Apply Rating strategy
        // Only a session count of exactly 3 starts this logic; any other count does nothing.
        if (SessionManager.getSessionCount() == 3L) {
            Tools.Static.logInfo(TAG, "Started Logic session=3 for rating dialog")
            val key = Preferences.ratingStartTime
            val pastMillis: Long = Tools.Static.getElapsedSince(key)
            val delayMillis = 20000L
            // For example, 5000 ms elapsed schedules the dialog after 15000 ms more, while 25000
            // ms elapsed shows it at once.
            if (pastMillis < delayMillis) {
                runDelayed(delayMillis - pastMillis, checkRatingRunnable)
            } else {
                showRateAppDialog(auto = true)
            }
        }
    }


    override fun onCreate2() {
        super.onCreate2()
    }

    fun showRateAppDialog(auto: Boolean) {
        Tools.Static.logDebug(TAG, "showRateAppDialog($auto)")
        view?.let { }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onStart() {
        super.onStart()
        checkRatingSession()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here matters because onStart schedules the check again on every start during
        // session 3.
        cancelRunnable(checkRatingRunnable)
    }
}
