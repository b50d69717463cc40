/*
 * Measures the CPU temperature for the cooler screen, stores the reading in Preferences, and shows
 * a final value when the view reports completion. It also gates leaving the screen behind an
 * optional rating dialog. doAfterRating either runs the callback at once or holds it in
 * ratingCallback. A later dialog result, a cancel, or the return from the RATE_APP_GOOGLE_PLAY
 * request then runs it and clears it.
 */
package code.ui.main_section_cleaner.cooler_detail

import android.content.Intent
import code.data.TrueAction
import code.jobs.task.cleaner.CalculateTemperatureCpuTask
import code.network.api.Api
import code.ui.base.BasePresenterSupportRatingDialog
import code.utils.Preferences
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.SupportRatingDialog
import code.utils.managers.RatingManager
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.functions.Consumer

class CoolerDetailPresenter(
        private val temperatureCpuTask: CalculateTemperatureCpuTask,
        api: Api
) : BasePresenterSupportRatingDialog<CoolerDetailContract.View>(), CoolerDetailContract.Presenter {

    override val api: Api = api

    private var ratingCallback: (() -> Unit)? = null

    override fun onDestroy() {
        // Releases the measurement task before the base class tears down.
        temperatureCpuTask.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code) {
            runRatingCallback()//after  rating
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The callback runs immediately when the sweep preference is set, when RatingManager needs no
     * dialog, or when the view's activity is not a SupportRatingDialog; it is kept for later only
     * when the dialog is actually shown.
     */
    override fun doAfterRating(callback: () -> Unit) {
        if (Preferences.isSweepAfterAction) {
            callback()//not rating
        } else {
            if (RatingManager.needShowDialog) {
                val dialog = view?.activity as? SupportRatingDialog
                if (dialog != null) {
                    // Overwrites any earlier pending callback, so only the latest one will run.
                    ratingCallback = callback
                    RatingManager.showDialog(
                            dialog,
                            true)
                } else {
                    callback()//no activity
                }
            } else {
                callback()//not rating
            }
        }
    }

    override fun onCoolingComplete() {
        // Shows Preferences.cpuTempAfterCooling together with a fixed message string resource.
        view?.showCoolingResult(Preferences.cpuTempAfterCooling, R.string.string_7f110272)
    }

    override fun coolingCpuTemp() {
        // On success it records a COOLER true action and stores the time, temperature and millis.
        // On error it stores the host name and a temperature of 0, so the timestamps are updated
        // either way.
        temperatureCpuTask.processTemperature(true,
                Consumer<Int> { temp ->
                    RatingManager.addTrueActions(
                            TrueAction(TrueAction.Companion.Type.COOLER)
                    )
                    Preferences.CpuTimeDate = Tools.getTimeNow()
                    Preferences.CpuTemp = temp
                    Preferences.CpuTimeLong = System.currentTimeMillis()
                },
                Consumer<Throwable> {
                    Preferences.CpuTimeDate = Tools.getTimeNow()
                    Preferences.CpuHostname = Tools.getHostname(0)
                    Preferences.CpuTemp = 0
                    Preferences.CpuTimeLong = System.currentTimeMillis()
                }
        )
    }

    private fun runRatingCallback() {
        Tools.logDebug(TAG, "doCallbackAfterRating($ratingCallback)")
        ratingCallback?.invoke()
        // Cleared after the call so a later result does not run the same callback twice.
        ratingCallback = null
    }

    override fun processRating(action: Int) {
        Tools.logDebug(TAG, "processSetRating($action, $ratingCallback)")
        // Any action other than 5 releases the pending callback; 5 leaves it waiting for
        // onActivityResult or a cancel.
        if (action != 5) {
            runRatingCallback()
        }
    }

    override fun processCancelRating() {
        Tools.logDebug(TAG, "processCancelRatingDialog($ratingCallback)")
        runRatingCallback()
    }
}
