/*
 * Drives the acceleration section card. Each scan runs FindAccelerationTask, and its result or
 * error decides the state and percent shown. Scans start on creation and after any activity
 * result, so coming back from the boost screen refreshes the card. The percent is the free share
 * of RAM when preferences say acceleration is needed. Otherwise it is a random figure fixed for
 * the presenter's lifetime.
 */
package code.ui.main_section_acceleration._self

import android.content.Intent
import code.jobs.task.cleaner.FindAccelerationTask
import code.network.api.Api
import code.ui.base.BasePresenter
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity
import code.utils.consts.ActivityRequestCode
import code.utils.Preferences
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.tools.Tools
import kotlin.random.Random

class SectionAccelerationPresenter(override val api: Api, private val findAccelerationTask: FindAccelerationTask) :
        BasePresenter<SectionAccelerationContract.View>(),
        SectionAccelerationContract.Presenter {

    /**
     * Picked once per instance from 95 to 98, because the upper bound 99 is exclusive.
     */
    private val randomPercent = Random.nextInt(95, 99)

    override fun onCreate2() {
        super.onCreate2()
        startScanning()
    }


    /**
     * Rescans for every request code and result code, not only the boost screen's.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        startScanning()
    }

    override fun onStart() {
        Tools.logDebug(TAG, "onStart()")
        super.onStart()
        updatePercent()
    }

    private fun updatePercent() {
        Tools.logInfo(TAG, "updatePercent()")
        // If acceleration is needed and 63% of RAM is used, this shows "37%". Otherwise it shows
        // the stored random value, for example "97%".
        view?.showPercent(
                when {
                    Preferences.isNeedAcceleration() -> (100 - Tools.getUsedRamPercent()).toString()
                    else -> randomPercent.toString()
                } + "%"
        )
    }

    override fun onActionClick() {
        view?.getFragment()?.let { fragment ->
            fragment.startActivityForResult(AccelerationDetailActivity.createIntent(fragment.requireContext()),
                    ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY.code)
        }
    }

    override fun startScanning() {
        Tools.logDebug(TAG, "startScanning()")
        view?.showScanning()
        findAccelerationTask.executeWithCallbacks(false,
                { onScanResult(it) },
                { onScanError(it) })
    }

    /**
     * The control-panel notification is refreshed on every result. An empty list forces the
     * not-needed state and the random percent, ignoring preferences.
     */
    private fun onScanResult(list: List<*>?) {
        SmartControlPanelNotificationManager.updatePanel(
                SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.ACCELERATION)
        if (list!!.isNotEmpty()) {
            view?.showAccelerationState(Preferences.isNeedAcceleration())
            updatePercent()
        } else {
            view?.showAccelerationState(false)
            view?.showPercent(randomPercent.toString() + "%")
        }
    }

    /**
     * An error is handled like a non-empty result: the state and percent come from preferences and
     * current RAM.
     */
    private fun onScanError(t: Throwable) {
        SmartControlPanelNotificationManager.updatePanel(
                SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.ACCELERATION)

        view?.showAccelerationState(Preferences.isNeedAcceleration())
        updatePercent()
    }
}
