/*
 * Exercises LocalNotificationManager through Robolectric's NotificationManager. The cases cover
 * creating a channel and recreating it after the user blocks it, the per-day shown count kept in
 * Preferences, posting the clear-storage notification, and the enable switches of the notification
 * objects. Res is built and the system service fetched before each test. Fresh preferences per
 * test let every count start from 0.
 */
package code.utils.managers

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import code.utils.Preferences
import code.utils.Res
import code.utils.managers.LocalNotificationManager.NotificationObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Channels, switches and the daily cap of the app's local notifications */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalNotificationManagerTest {

    private lateinit var nm: NotificationManager

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        Res(app)
        nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    @Test
    fun prepareChannelId_createsTheChannel_andRecreatesOneTheUserSwitchedOff() {
        val id = LocalNotificationManager.prepareChannelId(channel = LocalNotificationManager.Channel.STATUS)!!
        // A STATUS channel is created with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(id).importance)

        // the user blocks the channel
        nm.getNotificationChannel(id).importance = NotificationManager.IMPORTANCE_NONE
        var deleted = false
        // Preparing a blocked channel runs the callback before deleting it, then returns a
        // different id whose channel has high importance again.
        val newId = LocalNotificationManager.prepareChannelId(
            channel = LocalNotificationManager.Channel.STATUS,
            beforeDeleteChannelCallback = { deleted = true },
        )!!
        assertTrue(deleted)
        assertNotEquals(id, newId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(newId).importance)
    }

    @Test
    fun dailyCount_growsWithEachShownNotification_andStartsAgainOnAnotherDay() {
        assertEquals(0, LocalNotificationManager.getShownTodayCount())
        LocalNotificationManager.onNotificationShown()
        LocalNotificationManager.onNotificationShown()
        assertEquals(2, LocalNotificationManager.getShownTodayCount())
        // Right after a notification is counted, isShownWithin(1L) reports true.
        assertTrue(LocalNotificationManager.isShownWithin(1L))

        // the count was made on another day
        Preferences.setShownNotificationsDay(1)
        assertEquals(0, LocalNotificationManager.getShownTodayCount())
        LocalNotificationManager.onNotificationShown()
        assertEquals(1, LocalNotificationManager.getShownTodayCount())
    }

    @Test
    fun showClearStorageNotification_postsIt_andCountsItAgainstTheCap() {
        // A size of zero posts nothing and returns false; 5 000 000 posts and returns true.
        assertFalse(LocalNotificationManager.showClearStorageNotification(0L))
        assertTrue(LocalNotificationManager.showClearStorageNotification(5_000_000L))

        // The notification is looked up under the enum's id, which is the id it was posted with.
        val posted = shadowOf(nm).getNotification(NotificationObject.CLEAR_STORAGE.id)
        assertNotNull(posted)
        assertNotNull(posted.contentIntent)
        assertEquals(1, LocalNotificationManager.getShownNotificationsCount())
        // Having just been shown, CLEAR_STORAGE reports that too little time has passed since its
        // last show.
        assertTrue(NotificationObject.CLEAR_STORAGE.isNotEnoughTimeAfterLastShow())
    }

    @Test
    fun switches_areStoredUnderThePreferencesTheSettingsRead() {
        assertTrue(NotificationObject.FEW_SPACE.isEnable())
        NotificationObject.FEW_SPACE.setEnable(false)
        assertFalse(NotificationObject.FEW_SPACE.isEnable())
        // Turning FEW_SPACE off is read back through the Preferences getter that the settings use.
        assertFalse(Preferences.getShowFewSpaceNotification())
        // the smart panel is off until the user turns it on
        assertFalse(NotificationObject.SMART_PANEL.isEnable())
    }
}
