/*
 * Drives FindNextActionTask over repositories backed by an in-memory Room database and checks the
 * battery suggestion it returns after a memory clean. A sticky ACTION_BATTERY_CHANGED broadcast is
 * posted first, so any later read of the battery state sees level 64 of scale 100. The same task
 * is then asked again and again through an endless sequence that stops at the first battery
 * suggestion; if that type never came, the test would not end.
 */
package code.jobs.task.manager

import android.content.Intent
import android.os.BatteryManager
import androidx.room.Room
import code.data.TrueAction.Companion.Type
import code.data.database.AppDatabase
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDBRepository
import code.data.database.file.FileDBRepository
import code.jobs.task.base.ThreadExecutor
import code.jobs.task.base.UIThread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The recommended next step after a cleaning: the battery suggestion carries the charge the system reports */
@RunWith(RobolectricTestRunner::class)
class FindNextActionTaskTest {

    @Test
    fun batterySuggestionCarriesTheBatteryLevel() {
        val app = RuntimeEnvironment.getApplication()
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // An in-memory database, so the repositories start empty and nothing is written to disk.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        val task = FindNextActionTask(UIThread(), ThreadExecutor(), FileDBRepository(db.fileDBDao()),
                ClearedCacheAppDBRepository(db.clearedCacheAppDBDao()), ClearedTrashAppDBRepository(db.clearedTrashAppDBDao()),
                StoppedAppDBRepository(db.stoppedAppDBDao()), IgnoredListAppDBRepository(db.ignoredListAppDBDao()))

        // after a cleaning the storage is not scanned and one of at least two types is picked at random, never
        // the last one again: asked until the battery suggestion comes
        val battery = generateSequence { task.process(Type.CLEAR_MEMORY) }.first { it.type == Type.BATTERY_OPTIMIZATION }
        // Level 64 of a scale of 100 is a charge of 64 percent, carried as a Float.
        assertEquals(64f, battery.value)
        db.close()
    }
}
