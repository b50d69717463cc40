/*
 * Brings the user back to a chosen screen after a permission flow. sendBroadcast packs a requester
 * code, the name of a PermissionRequestLogic value and an optional Bundle into an explicit
 * broadcast to this receiver. onReceive reads those values back and picks the activity to open
 * from the logic value. The work runs in an IO coroutine under goAsync, and each opened screen
 * gets the logic name in the same EXTRA_PERMISSIONS_LOGIC_CODE extra, so it can tell which flow
 * sent it. The extra keys written in sendBroadcast must match the ones read in onReceive.
 */
package code.jobs.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import code.ui.few_space._self.FewSpaceActivity
import code.ui.few_space.detail.FewSpaceCleanMemoryActivity
import code.ui.few_space.detail.FewSpaceCleanMemoryContract
import code.ui.main.MainActivity
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity
import code.ui.main_section_apps_usage._self.SectionAppsUsagePresenter
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailActivity
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailActivity
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity
import code.ui.main_section_cooler.detail.CoolerDetailActivity
import code.utils.consts.ActivityRequestCode
import code.utils.consts.BroadcastRequestName
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.permissions.PermissionRequestLogic
import code.utils.tools.Tools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackToAppBroadcastReceiver : BroadcastReceiver(), ITagImpl {

    companion object Static : ITagImpl {
        /**
         * Sends the enum's name, not its ordinal, so onReceive can rebuild the value with
         * fromCodeName. A null payload is allowed, but then the few-space hidden-cache branch
         * opens nothing.
         */
        fun sendBroadcast(
            ctx: Context,
            requesterCode: Int,
            permissionLogic: PermissionRequestLogic,
            payload: Bundle?
        ) {
            Tools.logDebug(TAG, "sendBroadcast($requesterCode, ${permissionLogic.name})")

            // setClass makes the broadcast explicit, so only this receiver gets it, whatever the
            // action string is.
            ctx.sendBroadcast(
                Intent(BroadcastRequestName.BROADCAST_BACK_TO_APP_RECEIVER.getName())
                    .setClass(ctx, BackToAppBroadcastReceiver::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("EXTRA_REQUESTER_KEY", requesterCode)
                    .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                    .putExtra("EXTRA_PAYLOAD", payload)
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        Tools.logDebug(TAG, "onReceive()")

        // goAsync lets the coroutine outlive the return of onReceive. The PendingResult must be
        // finished, and the finally block does that even when a branch throws.
        val pendingResult: PendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A missing requester key falls back to the code of ActivityRequestCode.EMPTY. The
                // value is only logged and never chooses a branch.
                val requesterKey = intent.getIntExtra("EXTRA_REQUESTER_KEY", ActivityRequestCode.EMPTY.code)
                // A missing logic name becomes an empty string before fromCodeName. Any value that
                // is not listed in the when below lands in the empty else branch, and nothing
                // opens.
                val permissionsLogicName = intent.getStringExtra("EXTRA_PERMISSIONS_LOGIC_CODE") ?: ""
                val permissionLogic = PermissionRequestLogic.fromCodeName(permissionsLogicName)

                Tools.logInfo(TAG, "requestKey:$requesterKey, ${permissionLogic.name}")

                // The target screen is chosen from the logic value alone. Only the few-space
                // hidden-cache branch reads the payload.
                when (permissionLogic) {
                    PermissionRequestLogic.CLEAN_DETAIL_STARTING_PERMISSION_REQUEST_LOGIC_CODE,
                    PermissionRequestLogic.ACTIVATE_HIDDEN_CACHE_PERMISSION_REQUEST_LOGIC_CODE,
                    PermissionRequestLogic.ACTIVATE_UNUSED_APPS_PERMISSION_REQUEST_LOGIC_CODE,
                    PermissionRequestLogic.ACCESSIBILITY_CLEAN_PERMISSION_REQUEST_LOGIC_CODE  -> {
                        // Each branch adds FLAG_ACTIVITY_NEW_TASK because startActivity is called
                        // from a receiver context, not from an activity. Each branch also passes
                        // the logic name on, so the target screen sees the same value.
                        val intent = CleanerMemoryDetailActivity.createIntent(context)
                            .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                    PermissionRequestLogic.CLEAN_SELF_STARTING_PERMISSION_REQUEST_LOGIC_CODE -> {
                        // Opens MainActivity with NONE for both the notification object and the
                        // panel type and the fixed value 21 as the last argument. The multimedia
                        // branch below passes 10 in that place.
                        val intent = MainActivity.buildIntent(
                            context,
                            LocalNotificationManager.NotificationObject.NONE,
                            LocalNotificationManager.SmartPanelNotificationType.NONE,
                            21
                        )
                            .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                    // Both force-stop logics lead to the same acceleration detail screen.
                    PermissionRequestLogic.ACTIVATE_FORCE_STOP_PERMISSION_REQUEST_LOGIC_CODE,
                    PermissionRequestLogic.ACCESSIBILITY_FORCE_STOP_PERMISSION_REQUEST_LOGIC_CODE -> {
                        val intent = AccelerationDetailActivity.createIntent(context)
                            .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                    PermissionRequestLogic.COOLER_PERMISSION_REQUEST_LOGIC_CODE -> {
                        val intent = CoolerDetailActivity.createIntent(context)
                            .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                    PermissionRequestLogic.BATTERY_PERMISSION_REQUEST_LOGIC_CODE -> {
                        // The battery screen's builder is startIntent rather than createIntent.
                        // The intent it returns is still flagged and started here.
                        val intent = BatteryOptimizerDetailActivity.startIntent(context)
                            .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                    PermissionRequestLogic.MULTIMEDIA_HIDDEN_FOLDER_PERMISSION_REQUEST_LOGIC_CODE,
                    PermissionRequestLogic.MULTIMEDIA_STARTING_PERMISSION_REQUEST_LOGIC_CODE -> {
                        val intent = MainActivity.buildIntent(
                            context,
                            LocalNotificationManager.NotificationObject.NONE,
                            LocalNotificationManager.SmartPanelNotificationType.NONE,
                            10
                        )
                            .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                    // This starting logic and the two activate-on-few-space logics below open the
                    // same FewSpaceActivity and differ only in the logic-name extra.
                    PermissionRequestLogic.FEW_SPACE_STARTING_PERMISSION_REQUEST_LOGIC_CODE  -> {
                        val intent = FewSpaceActivity.buildIntent(context)
                            .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                    PermissionRequestLogic.FEW_SPACE_HIDDEN_CACHE_PERMISSION_REQUEST_LOGIC_CODE     -> {
                        // Here intent is the received broadcast, because this branch declares no
                        // local intent. The screen opens only when the payload Bundle exists and
                        // holds a string list under listOfNameKey; otherwise nothing happens.
                        intent.getBundleExtra("EXTRA_PAYLOAD")
                            ?.let { bundle ->
                                bundle.getStringArrayList(FewSpaceCleanMemoryContract.listOfNameKey())
                                    ?.let { FewSpaceCleanMemoryActivity.openWithStringList(context, it, true) }
                            }
                    }

                    PermissionRequestLogic.ACTIVATE_HIDDEN_CACHE_ON_FEW_SPACE_PERMISSION_REQUEST_LOGIC_CODE,
                    PermissionRequestLogic.ACTIVATE_UNUSED_APPS_ON_FEW_SPACE_PERMISSION_REQUEST_LOGIC_CODE    -> {
                        val intent = FewSpaceActivity.buildIntent(context)
                            .putExtra("EXTRA_PERMISSIONS_LOGIC_CODE", permissionLogic.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                    PermissionRequestLogic.APPS_USAGE_PERMISSION_REQUEST_LOGIC_CODE -> {
                        // The skip flag is set before the screen opens, so it is already in place
                        // when the new task starts. Unlike the other branches, this one adds no
                        // logic-name extra.
                        SectionAppsUsagePresenter.setSkipCleanAction(true)
                        AppsUsageDetailActivity.openInNewTask(context)
                    }

                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // Errors are only logged. No screen opens, and the broadcast is still finished
                // below.
                Tools.logErrorWithThrowable(TAG, "ERROR!!! onReceive()", e)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
