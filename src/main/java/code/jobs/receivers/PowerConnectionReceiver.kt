/*
 * On a power-connection broadcast, shows a clear-storage notification only when enough time has
 * passed since both its last showing and its last action, and the stored total size is above zero.
 */
package code.jobs.receivers

import android.content.Context
import android.content.Intent
import code.di.PresenterComponent
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools

class PowerConnectionReceiver : BaseReceiver() {

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectBaseReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Tools.logError(TAG, "onReceive()")
        if (!LocalNotificationManager.NotificationObject.CLEAR_STORAGE.isNotEnoughTimeAfterLastShow() &&
            !LocalNotificationManager.NotificationObject.CLEAR_STORAGE.isNotEnoughTimeAfterLastAction()
        ) {
            val cleanMemorySize = Tools.getTotalPreferenceSize()

            // With a total of 0 or less, no notification is shown even when both timing checks
            // pass.
            if (cleanMemorySize > 0) {
                LocalNotificationManager.showClearStorageNotification(
                    size = cleanMemorySize
                )
            }
        }
    }
}
