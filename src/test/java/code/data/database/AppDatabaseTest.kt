/*
 * Checks that a database file in the oldest schema opens under the current AppDatabase with its
 * rows intact. The test closes and forgets the singleton the app start created, writes a version 1
 * file by hand with the plain SQLite API, then reopens through getInstance so Room runs its
 * migrations on that file. Every DAO is queried off the main thread afterwards.
 */
package code.data.database

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    /** Room refuses queries on the main thread, which is the test thread here */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * A database file left by the first version (wallpaper tables only) is carried to the current
     * schema by MIGRATION_1_2..4_5: Room checks every table against AppDatabase_Impl after
     * migrating, so a migration that differs from the entities fails the open. Every DAO then works
     * and the old rows are kept.
     */
    @Test
    fun firstVersionFileMigratesAndEveryDaoOpens() {
        val context = RuntimeEnvironment.getApplication()
        // The app's start already opened the current database: close it and start from the old file
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            // With INSTANCE cleared, getInstance below builds a new database on the old file
            // instead of returning the closed one.
            it.set(null, null)
        }
        // Removes the current file and its journal files so the old tables are created on an empty
        // file.
        context.deleteDatabase("cleaner.db")
        val file = context.getDatabasePath("cleaner.db")
        // Makes sure the databases folder exists, since openOrCreateDatabase can't create the file
        // without it.
        file.parentFile?.mkdirs()
        // use closes this connection before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS `image_category` (`category_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url_preview` TEXT NOT NULL, `image_count` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`category_id`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `history_wallpaper` (`history_id` INTEGER NOT NULL, `image_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `ext` TEXT NOT NULL, `type` TEXT NOT NULL, `size` INTEGER NOT NULL, `img` TEXT NOT NULL, `img_thumb` TEXT NOT NULL, `tags` TEXT NOT NULL, `time_favourite` INTEGER NOT NULL, `time_history` INTEGER NOT NULL, `time_record` INTEGER NOT NULL, PRIMARY KEY(`history_id`))")
            // One row in the old category table; it has to survive every migration and come back
            // through the DAO.
            db.execSQL("INSERT INTO image_category VALUES (7, 'Nature', 'http://127.0.0.1/p.jpg', 12, 1)")
            // Sets SQLite's user_version, which Room compares with the current version to choose
            // which migrations to run.
            db.version = 1
        }

        // Returns a new instance, since INSTANCE was cleared above.
        val database = AppDatabase.getInstance(context)
        offMain {
            // Each getAll reads its table, so a table missing or mismatched after migration fails
            // here; only image_category had rows to keep.
            assertEquals(listOf("Nature"), database.imageCategoryDao().getAll().map { it.name })
            assertTrue(database.fileDBDao().getAll().isEmpty())
            assertTrue(database.folderDBDao().getAll().isEmpty())
            assertTrue(database.appDBDao().getAll().isEmpty())
            assertTrue(database.stoppedAppDBDao().getAll().isEmpty())
            assertTrue(database.clearedCacheAppDBDao().getAll().isEmpty())
            assertTrue(database.clearedTrashAppDBDao().getAll().isEmpty())
            assertTrue(database.notificationsHistoryDBDao().getAll().isEmpty())
            assertTrue(database.blockedNotificationsAppDBDao().getAll().isEmpty())
            assertTrue(database.ignoredAppDBDao().getAll().isEmpty())
            assertTrue(database.ignoredListAppDBDao().getAll().isEmpty())
            assertTrue(database.lastNotificationsDBDao().getAll().isEmpty())
            assertTrue(database.historyDao().getAll().isEmpty())
        }
        // The file now carries the current version, so the next open runs no migration.
        assertEquals(5, offMain { database.openHelper.readableDatabase.version })
    }
}
