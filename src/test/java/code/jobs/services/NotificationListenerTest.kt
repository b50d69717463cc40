package code.jobs.services

import android.app.Notification
import code.data.database.app.BlockedNotificationsAppDB
import code.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The notification blocker stores what is posted and keeps a hidden app's notifications off the shade */
@RunWith(RobolectricTestRunner::class)
class NotificationListenerTest {

    // the app's database may not be used on the main thread
    private val io = Executors.newSingleThreadExecutor()
    private fun <T> offMain(block: () -> T): T = io.submit(Callable { block() }).get()

    @Test
    fun storesPostedNotifications_andTakesAHiddenAppsOffTheShade() {
        Preferences.setHistoryEnabled(true)
        Preferences.setHideNotificationsEnabled(true)
        val listener = Robolectric.buildService(NotificationListener::class.java).create().get()
        offMain { listener.blockedNotificationsRepository.insert(BlockedNotificationsAppDB(packageName = "com.example.chat", isHidden = true)) }

        val notification = Notification.Builder(RuntimeEnvironment.getApplication(), "messages").setContentTitle("New message").build()
        shadowOf(listener).addActiveNotification("com.example.chat", 1, notification)
        shadowOf(listener).addActiveNotification("com.example.mail", 2, notification)
        listener.activeNotifications.forEach { listener.onNotificationPosted(it) }

        var stored = emptyList<String>()
        for (i in 0 until 50) {
            stored = offMain { listener.notificationsHistoryRepository.getAll().map { it.packageName } }
            if (stored.containsAll(listOf("com.example.chat", "com.example.mail"))) break
            Thread.sleep(100)
        }
        assertTrue(stored.containsAll(listOf("com.example.chat", "com.example.mail")))
        assertEquals(listOf("com.example.mail"), listener.activeNotifications.map { it.packageName })
    }
}
