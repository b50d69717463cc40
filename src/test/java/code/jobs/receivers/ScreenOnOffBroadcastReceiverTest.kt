/*
 * Checks that a screen-on broadcast alone makes the notification worker post the welcome.
 * Notifications are disabled while the app starts, and the test waits for the start-up run of the
 * NOTIFICATION_TAG work to finish without posting. It then enables them and sends
 * ACTION_SCREEN_ON, waiting until the welcome notification appears.
 */
package code.jobs.receivers

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.work.WorkManager
import code.AppRun
import code.SuperCleanerApp
import code.utils.managers.LocalNotificationManager.NotificationObject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Screen on: the receiver the app registers at start runs the notification worker, which welcomes a new user */
@RunWith(RobolectricTestRunner::class)
class ScreenOnOffBroadcastReceiverTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun waitFor(what: () -> Boolean) = repeat(400) { if (!what()) { Thread.sleep(50); AppRun.idle(0) } }

    @Test
    fun screenOn_postsTheWelcomeNotification() {
        // notifications are off while the app starts: its own run of the worker posts nothing
        shadowOf(nm).setNotificationsEnabled(false)
        // A lambda, so each call queries WorkManager again.
        val runs = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("NOTIFICATION_TAG").get() }
        // Taken before the idle, so the start-up run counts as new.
        val earlier = runs().map { it.id }
        AppRun.idle(0)
        // True once a run enqueued after the snapshot has finished, whatever its outcome.
        val startRunDone = { runs().any { it.id !in earlier && it.state.isFinished } }
        waitFor(startRunDone)
        // waitFor gives up silently, so this line confirms the start-up run really ended.
        assertTrue(startRunDone())
        assertNull(shadowOf(nm).getNotification(NotificationObject.WELCOME.id))

        shadowOf(nm).setNotificationsEnabled(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Polls until the notification exists or about 20 s have passed.
        waitFor { shadowOf(nm).getNotification(NotificationObject.WELCOME.id) != null }

        assertNotNull(shadowOf(nm).getNotification(NotificationObject.WELCOME.id))
    }
}
