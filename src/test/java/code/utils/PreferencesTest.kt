/*
 * Checks rules kept by Preferences and Tools on a plain Application, with Res built over it before
 * each test. Robolectric gives every test fresh shared preferences, so the defaults asserted at
 * the start of each test hold whatever order the tests run in.
 */
package code.utils

import android.app.Application
import code.network.api.AppParams
import code.network.api.NotificationsConfig
import code.utils.tools.Tools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules Preferences holds: start page, found trash sums, notification caps from the server config */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferencesTest {

    @Before
    fun setUp() {
        Res(RuntimeEnvironment.getApplication())
    }

    @Test
    fun startPage_defaultsTo24_andRetiredSectionsFallBack() {
        // 24 is the start page when no section has been saved.
        assertEquals(24, Preferences.getStartPage())
        Preferences.saveSection(23)
        assertEquals(23, Preferences.getStartPage())
        // sections 19..22 are no longer offered as start page
        Preferences.saveSection(21)
        assertEquals(24, Preferences.getStartPage())
    }

    @Test
    fun foundSizes_addUpToTheTrashTotal_andResetClearsThem() {
        Preferences.setCacheSize(1_000L)
        Preferences.setHiddenCacheSize(2_000L)
        Preferences.setApkFilesSize(300L)
        Preferences.setScreenshotsSize(40L)
        // 1 000 + 2 000 + 300 + 40 = 3 340, so the total is the plain sum of the four saved sizes.
        assertEquals(3_340L, Tools.getTotalPreferenceSize())
        assertTrue(Tools.hasAnyPreferenceEnabled())

        // After the reset the total reads 0 and no preference counts as enabled.
        Tools.resetPreferences()
        assertEquals(0L, Tools.getTotalPreferenceSize())
        assertFalse(Tools.hasAnyPreferenceEnabled())
    }

    @Test
    fun notificationCaps_comeFromTheServerConfig_withItsDefaults() {
        // Before any server config is saved, the caps are 4 notifications a day and an interval of
        // 90.
        assertEquals(4, Preferences.getMaxNotificationsPerDay())
        assertEquals(90L, Preferences.getOnlineNotificationInterval())

        Preferences.saveAppParams(AppParams(notificationsConfig = NotificationsConfig(maxNumberNotificationsPerDay = 2)))
        assertEquals(2, Preferences.getMaxNotificationsPerDay())
        // The count cap follows the same config value as the daily cap.
        assertEquals(2, Preferences.getMaxNotificationsCount())
    }
}
