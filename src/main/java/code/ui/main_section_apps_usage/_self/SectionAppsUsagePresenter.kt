/*
 * Drives the apps-usage section card. On creation, after any activity result and on each explicit
 * rescan, it reads the free RAM percentage and passes it to the view as a bare number string. A
 * clean click requests the start-from-background and usage-statistics permissions. Once they are
 * granted, the detail screen opens and a custom analytics event is sent, unless the shared skip
 * flag was set. The flag is cleared after each grant.
 */
package code.ui.main_section_apps_usage._self

import android.content.Intent
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenter
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailActivity
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label1
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.permissions.PermissionRequestLogic
import code.utils.permissions.PermissionType
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R
import kotlin.random.Random

class SectionAppsUsagePresenter(override val api: Api) : BasePresenter<SectionAppsUsageContract.View>(),
        SectionAppsUsageContract.Presenter {

    private val randomPercent = Random.nextInt(95, 99)

    override fun onCreate2() {
        super.onCreate2()

        startScanning()
    }


    override fun onClickClean() {
        Tools.logDebug(TAG, "clickClean()")
        requestStatisticsPermissions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rescans on every returned result, whatever the request code.
        startScanning()
    }

    override fun startScanning() {

        Tools.logDebug(TAG, "startScanning()")

        view?.run {
            // requireContext throws if the fragment is not attached to a context.
            val availableRamPercentage = StorageTools.getFreeRamPercentage(getFragment().requireContext())
            showPercent(availableRamPercentage.toString())
        }
    }

    private fun openAppsUsageDetail() {
        view?.getFragment()?.requireContext()?.apply { AppsUsageDetailActivity.open(this) }
        sendCustomAnalytics(
                LogBody(
                        category = Category.getCategory(),
                        label = Label1.getLabel(),
                        screenName = ScreenName.getScreenName(),
                        type = Type.getType()
                ),
                true
        )
    }

    private fun requestStatisticsPermissions() {
        Tools.logDebug(TAG, "statisticsPermissions()")
        // Nothing is requested when permissionManager is null. The trailing lambda calls this same
        // method again, so the manager can repeat the whole request.
        permissionManager?.startRequest(
                    ActivityRequestCode.APPS_USAGE_DETAIL_ACTIVITY,
                    PermissionRequestLogic.APPS_USAGE_PERMISSION_REQUEST_LOGIC_CODE
            ) { requestStatisticsPermissions() }?.withPermissions(
                    *arrayOf(
                            PermissionType.START_ACTIVITY_FROM_BACKGROUND.makePermission(Res.getStringById(R.string.start_activity_from_background_permission_reason)),
                            PermissionType.STATISTICS.makePermission(Res.getStringById(R.string.force_stop_statistics_permission_reason))
                    )
            )?.requestPermissions(
                    {
                        // The flag is reset whether or not it caused a skip, so one
                        // setSkipCleanAction(true) suppresses at most one opening. A denial runs
                        // the empty callback and leaves the flag set.
                        if (!skipCleanAction) {
                            openAppsUsageDetail()
                        }
                        setSkipCleanAction(false)
                    },
                    { }
            )
    }

    companion object {

        /**
         * Held in the companion, so it is shared by all presenter instances and lasts for the life
         * of the process.
         */
        private var skipCleanAction: Boolean = false

        fun setSkipCleanAction(skip: Boolean) {
            skipCleanAction = skip
        }

    }
}
