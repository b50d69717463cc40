/*
 * Posts two ACTION_POWER_CONNECTED broadcasts, first with the clear-storage notification switched
 * off and then on. After each one it idles the main looper so the receiver has run before the
 * check. A recorded APK trash size gives the reminder something to report.
 */
package code.jobs.receivers

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import code.SuperCleanerApp
import code.utils.Preferences
import code.utils.managers.LocalNotificationManager.NotificationObject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plugging in the charger reminds the user of the trash the last scan found, unless its switch is off */
@RunWith(RobolectricTestRunner::class)
class PowerConnectionReceiverTest {

    @Test
    fun chargerConnected_postsTheClearStorageNotification() {
        val app = RuntimeEnvironment.getApplication() as SuperCleanerApp
        // Without this grant the app could not post, and the second check would fail for a reason
        // other than the switch.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // 50 MiB, that is 52,428,800 bytes, stored as the APK trash the last scan found.
        Preferences.setMemorySizeClearApks(50L * 1024 * 1024)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // switched off in Settings > Notifications: nothing is posted
        NotificationObject.CLEAR_STORAGE.setEnable(false)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        // Broadcasts are delivered on the main looper, so idling runs the receiver before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(nm).getNotification(NotificationObject.CLEAR_STORAGE.id))

        NotificationObject.CLEAR_STORAGE.setEnable(true)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        // Same broadcast and same stored size; only the switch differs from the first half.
        assertNotNull(shadowOf(nm).getNotification(NotificationObject.CLEAR_STORAGE.id))
    }
}
