/*
 * Defines the Room database kept in the file cleaner.db, with one lazily built, process-wide
 * instance and one abstract DAO accessor per entity table, which Room implements. Callers get the
 * database through getInstance and then reach the tables only through those DAOs. Schema upgrades
 * go through the Migration objects below, which are registered on the builder. Every migration
 * step only creates tables and indexes with IF NOT EXISTS, so running a step again on a database
 * that already holds those objects changes nothing.
 */
package code.data.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import code.data.database.app.AppDB
import code.data.database.app.AppDBDao
import code.data.database.app.BlockedNotificationsAppDB
import code.data.database.app.BlockedNotificationsAppDBDao
import code.data.database.app.ClearedCacheAppDB
import code.data.database.app.ClearedCacheAppDBDao
import code.data.database.app.ClearedTrashAppDB
import code.data.database.app.ClearedTrashAppDBDao
import code.data.database.app.IgnoredAppDB
import code.data.database.app.IgnoredAppDBDao
import code.data.database.app.IgnoredListAppDB
import code.data.database.app.IgnoredListAppDBDao
import code.data.database.app.StoppedAppDB
import code.data.database.app.StoppedAppDBDao
import code.data.database.category.ImageCategory
import code.data.database.category.ImageCategoryDao
import code.data.database.file.FileDB
import code.data.database.file.FileDBDao
import code.data.database.folder.FolderDB
import code.data.database.folder.FolderDBDao
import code.data.database.historyWallpaper.HistoryDao
import code.data.database.historyWallpaper.History
import code.data.database.notification.LastNotificationsDB
import code.data.database.notification.LastNotificationsDBDao
import code.data.database.notification.NotificationsHistoryDB
import code.data.database.notification.NotificationsHistoryDBDao

import code.utils.tools.Tools

/**
 * Each entity class listed here becomes a table. Room compares version with the version stored in
 * the file to decide whether migrations must run. exportSchema = false means no schema JSON files
 * are written at build time.
 */
@Database(
    entities = [
        FileDB::class,
        FolderDB::class,
        AppDB::class,
        StoppedAppDB::class,
        ClearedCacheAppDB::class,
        ClearedTrashAppDB::class,
        NotificationsHistoryDB::class,
        BlockedNotificationsAppDB::class,
        IgnoredAppDB::class,
        IgnoredListAppDB::class,
        LastNotificationsDB::class,

        ImageCategory::class,
        History::class
    ],
    version = 10,
    exportSchema = false
)
/**
 * Room generates the concrete subclass, and that generated code supplies every abstract DAO getter
 * declared below.
 */
abstract class AppDatabase: RoomDatabase() {

    companion object {

        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * This is called only from inside the synchronized block in getInstance. Room chains the
         * registered migrations by version, so a file at version 2 runs 2→3, then 3→4, then 4→5,
         * in that order.
         */
        private fun buildDatabase(ctx: Context): AppDatabase {
            return Room.databaseBuilder(ctx, AppDatabase::class.java, "cleaner.db"
            )
                .addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3).addMigrations(MIGRATION_3_4).addMigrations(MIGRATION_4_5)
                .build()
        }

        /**
         * Double-checked locking: the first null check avoids taking the lock once the instance
         * exists. The second check, inside synchronized on the companion, stops two racing threads
         * from both building the database. The loser of the race finds INSTANCE already set and
         * returns it. apply stores the new instance before it is returned.
         */
        fun getInstance(ctx: Context): AppDatabase {
            return INSTANCE?: synchronized(this) {
                INSTANCE?: buildDatabase(ctx).apply {
                    INSTANCE = this
                }
            }
        }
    }

    abstract fun fileDBDao(): FileDBDao

    abstract fun folderDBDao(): FolderDBDao

    abstract fun appDBDao(): AppDBDao

    abstract fun stoppedAppDBDao(): StoppedAppDBDao

    abstract fun clearedCacheAppDBDao(): ClearedCacheAppDBDao

    abstract fun clearedTrashAppDBDao(): ClearedTrashAppDBDao

    abstract fun notificationsHistoryDBDao(): NotificationsHistoryDBDao

    abstract fun blockedNotificationsAppDBDao(): BlockedNotificationsAppDBDao

    abstract fun ignoredAppDBDao(): IgnoredAppDBDao

    abstract fun ignoredListAppDBDao(): IgnoredListAppDBDao

    abstract fun lastNotificationsDBDao(): LastNotificationsDBDao


    abstract fun imageCategoryDao(): ImageCategoryDao

    abstract fun historyDao(): HistoryDao
}

/**
 * Creates the folders, files, apps, stopped_apps and cleared_cache_apps tables with their indexes.
 * Column names, types and nullability must match the entity classes exactly, because Room
 * validates the migrated schema against them and fails to open the database on a mismatch.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Tools.log("AppDatabase", "migrate(${database.version})")

        // Create folders table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS folders (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                parent_id INTEGER NOT NULL, 
                name TEXT NOT NULL, 
                path TEXT NOT NULL, 
                size INTEGER NOT NULL, 
                count_objects INTEGER NOT NULL, 
                permissions INTEGER NOT NULL, 
                date_added INTEGER NOT NULL, 
                date_changed INTEGER NOT NULL, 
                date_sync INTEGER NOT NULL
            )""".trimIndent()
        )
        // A unique index on (parent_id, name) rejects a second row with the same name under the
        // same parent. For example, two "a.txt" rows with parent_id 7 violate it. The index name
        // follows Room's index_<table>_<columns> pattern so it matches the entity's declared
        // index.
        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_folders_parent_id_name ON folders (parent_id, name)
            """
        )

        // Create files table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS files (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                parent_id INTEGER NOT NULL, 
                name TEXT NOT NULL, 
                path TEXT NOT NULL, 
                md5 TEXT NOT NULL, 
                type INTEGER NOT NULL, 
                size INTEGER NOT NULL, 
                permissions INTEGER NOT NULL, 
                date_added INTEGER NOT NULL, 
                date_changed INTEGER NOT NULL, 
                date_sync INTEGER NOT NULL
            )""".trimIndent()
        )
        // This is the same uniqueness rule as for folders, applied to files: a name may appear
        // only once per parent.
        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_files_parent_id_name ON files (parent_id, name)
            """
        )

        // Create apps table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS apps (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                package_name TEXT NOT NULL, 
                name TEXT NOT NULL, 
                version_name TEXT NOT NULL, 
                version_code INTEGER NOT NULL, 
                system INTEGER NOT NULL, 
                cache_size INTEGER NOT NULL, 
                data_size INTEGER NOT NULL, 
                total_size INTEGER NOT NULL, 
                date_added INTEGER NOT NULL, 
                date_deleted INTEGER NOT NULL
            )""".trimIndent()
        )
        // This mirrors Index("package_name", unique = true) on AppDB, so the apps table holds at
        // most one row per package.
        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_apps_package_name ON apps (package_name)
            """
        )

        // Create stopped_apps table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS stopped_apps (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                package_name TEXT NOT NULL, 
                date_stopped INTEGER NOT NULL
            )""".trimIndent()
        )

        // stopped_apps likewise keeps at most one row per package name.
        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_stopped_apps_package_name ON stopped_apps (package_name)
            """
        )

        // Create cleared_cache_apps table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS cleared_cache_apps (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                package_name TEXT NOT NULL, 
                date_added INTEGER NOT NULL
            )""".trimIndent()
        )

        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_cleared_cache_apps_package_name ON cleared_cache_apps (package_name)
            """
        )
    }
}

/**
 * Adds cleared_trash_apps, which has the same three-column shape and unique package_name index as
 * cleared_cache_apps.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Tools.log("AppDatabase", "migrate(${database.version})")

        // Create cleared_trash_apps table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS cleared_trash_apps (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                package_name TEXT NOT NULL, 
                date_added INTEGER NOT NULL
            )""".trimIndent()
        )

        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_cleared_trash_apps_package_name ON cleared_trash_apps (package_name)
            """
        )
    }
}

/**
 * Adds the blocked_notifications_apps, notifications_history, ignored_apps and last_notifications
 * tables. In blocked_notifications_apps, is_grouped and is_hidden default to 0 for inserts that
 * omit them.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Tools.log("AppDatabase", "migrate(${database.version})")

        // Create blocked_notifications_apps table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS blocked_notifications_apps (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                package_name TEXT NOT NULL, 
                is_grouped INTEGER NOT NULL DEFAULT(0), 
                is_hidden INTEGER NOT NULL DEFAULT(0)
            )""".trimIndent()
        )

        // One blocked-notifications row per package.
        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_blocked_notifications_apps_package_name ON blocked_notifications_apps (package_name)
            """
        )

        // Create notifications_history table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS notifications_history (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                post_time INTEGER NOT NULL, 
                package_name TEXT NOT NULL, 
                title TEXT NOT NULL, 
                text TEXT NOT NULL, 
                text_big TEXT NOT NULL, 
                text_info TEXT NOT NULL, 
                text_sub TEXT NOT NULL, 
                text_summary TEXT NOT NULL, 
                notification_id INTEGER NOT NULL, 
                notification_key TEXT NOT NULL
            )""".trimIndent()
        )

        // This index is not unique, because one package can have many history rows. It only speeds
        // up lookups by package_name.
        database.execSQL(
            """
            CREATE INDEX IF NOT EXISTS index_notifications_history_package_name ON notifications_history (package_name)
            """
        )

        // Create ignored_apps table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS ignored_apps (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                package_name TEXT NOT NULL
            )""".trimIndent()
        )

        // ignored_apps keeps at most one row per package name.
        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_ignored_apps_package_name ON ignored_apps (package_name)
            """
        )

        // Create last_notifications table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS last_notifications (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                post_time INTEGER NOT NULL, 
                package_name TEXT NOT NULL, 
                title TEXT NOT NULL, 
                text TEXT NOT NULL, 
                text_big TEXT NOT NULL, 
                text_info TEXT NOT NULL, 
                text_sub TEXT NOT NULL, 
                text_summary TEXT NOT NULL, 
                notification_id INTEGER NOT NULL, 
                notification_key TEXT NOT NULL
            )""".trimIndent()
        )

        // last_notifications has the same non-unique package_name index as notifications_history,
        // so it too can hold several rows per package.
        database.execSQL(
            """
            CREATE INDEX IF NOT EXISTS index_last_notifications_package_name ON last_notifications (package_name)
            """
        )
    }
}

/**
 * Adds ignored_list_apps. It has the same shape and unique package_name index as ignored_apps but
 * is a separate table.
 */
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Create ignored_list_apps table
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS ignored_list_apps (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                package_name TEXT NOT NULL
            )""".trimIndent()
        )

        database.execSQL(
            """
            CREATE UNIQUE INDEX IF NOT EXISTS index_ignored_list_apps_package_name ON ignored_list_apps (package_name)
            """
        )
    }
}
