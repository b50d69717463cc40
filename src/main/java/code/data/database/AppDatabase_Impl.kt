/*
 * Defines the Room database behind the app's DAOs, with thirteen tables: folders, files, image
 * categories, wallpaper history, app records, several per-package app lists and two notification
 * logs. Each DAO is built lazily on first request and keeps running its queries through this
 * database. On open, the library calls the open delegate. It creates the tables and the
 * room_master_table row on a fresh file, drops them for a destructive rebuild, or checks the
 * stored schema table by table against the expected one. The same thirteen table names are listed
 * in the invalidation tracker and in clearAllTables, so any table added must be added to every
 * such list and to onValidateSchema.
 */
package code.data.database

import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection

import code.data.database.app.AppDBDao
import code.data.database.app.AppDBDao_Impl
import code.data.database.app.BlockedNotificationsAppDBDao
import code.data.database.app.BlockedNotificationsAppDBDao_Impl
import code.data.database.app.ClearedCacheAppDBDao
import code.data.database.app.ClearedCacheAppDBDao_Impl
import code.data.database.app.ClearedTrashAppDBDao
import code.data.database.app.ClearedTrashAppDBDao_Impl
import code.data.database.app.IgnoredAppDBDao
import code.data.database.app.IgnoredAppDBDao_Impl
import code.data.database.app.IgnoredListAppDBDao
import code.data.database.app.IgnoredListAppDBDao_Impl
import code.data.database.app.StoppedAppDBDao
import code.data.database.app.StoppedAppDBDao_Impl
import code.data.database.category.ImageCategoryDao
import code.data.database.category.ImageCategoryDao_Impl
import code.data.database.file.FileDBDao
import code.data.database.file.FileDBDao_Impl
import code.data.database.folder.FolderDBDao
import code.data.database.folder.FolderDBDao_Impl
import code.data.database.historyWallpaper.HistoryDao
import code.data.database.historyWallpaper.HistoryDao_Impl
import code.data.database.notification.LastNotificationsDBDao
import code.data.database.notification.LastNotificationsDBDao_Impl
import code.data.database.notification.NotificationsHistoryDBDao
import code.data.database.notification.NotificationsHistoryDBDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete database class that the rest of the app reaches through the abstract accessors of
 * AppDatabase. It holds one lazily built DAO per table group and supplies the schema callbacks,
 * invalidation tracker, converter map and migration hooks that RoomDatabase asks for while being
 * set up.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field follows this pattern: a Kotlin lazy (synchronized by default) that constructs
   * the DAO implementation with this database on the first read of value, so concurrent first
   * calls still share one instance, and later calls return the same object for the database's
   * lifetime.
   */
  private val _folderDBDao: Lazy<FolderDBDao> = lazy {
    FolderDBDao_Impl(this)
  }

  private val _fileDBDao: Lazy<FileDBDao> = lazy {
    FileDBDao_Impl(this)
  }

  private val _imageCategoryDao: Lazy<ImageCategoryDao> = lazy {
    ImageCategoryDao_Impl(this)
  }

  private val _historyDao: Lazy<HistoryDao> = lazy {
    HistoryDao_Impl(this)
  }

  private val _appDBDao: Lazy<AppDBDao> = lazy {
    AppDBDao_Impl(this)
  }

  private val _stoppedAppDBDao: Lazy<StoppedAppDBDao> = lazy {
    StoppedAppDBDao_Impl(this)
  }

  private val _clearedCacheAppDBDao: Lazy<ClearedCacheAppDBDao> = lazy {
    ClearedCacheAppDBDao_Impl(this)
  }

  private val _clearedTrashAppDBDao: Lazy<ClearedTrashAppDBDao> = lazy {
    ClearedTrashAppDBDao_Impl(this)
  }

  private val _blockedNotificationsAppDBDao: Lazy<BlockedNotificationsAppDBDao> = lazy {
    BlockedNotificationsAppDBDao_Impl(this)
  }

  private val _notificationsHistoryDBDao: Lazy<NotificationsHistoryDBDao> = lazy {
    NotificationsHistoryDBDao_Impl(this)
  }

  private val _ignoredAppDBDao: Lazy<IgnoredAppDBDao> = lazy {
    IgnoredAppDBDao_Impl(this)
  }

  private val _ignoredListAppDBDao: Lazy<IgnoredListAppDBDao> = lazy {
    IgnoredListAppDBDao_Impl(this)
  }

  /**
   * Last of the thirteen lazy DAO holders, one per accessor at the end of the class; a DAO that is
   * never requested is never constructed.
   */
  private val _lastNotificationsDBDao: Lazy<LastNotificationsDBDao> = lazy {
    LastNotificationsDBDao_Impl(this)
  }

  /**
   * Builds the callback object the library uses to create, drop, open, migrate and validate the
   * schema; it is created per call, and the version and hashes it carries must change together
   * with the table definitions below.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Arguments are the schema version, the identity hash written into room_master_table by
    // createAllTables, and a legacy hash; the library compares the stored identity_hash against
    // these strings when opening an existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5,
        "9f634467460b2de8392a1b61d66941bc", "8d77832a93534a5e6f6593e41f31d14b") {
      // Creates every table and index on a fresh database file; IF NOT EXISTS keeps a rerun from
      // failing on tables that already exist, and every column is NOT NULL, so inserts must supply
      // all values.
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        // Folder tree rows keyed by an AUTOINCREMENT id, which SQLite never reuses even after
        // deletes; parent_id links a row to its parent only by convention, because no foreign key
        // is declared.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `folders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `path` TEXT NOT NULL, `size` INTEGER NOT NULL, `count_objects` INTEGER NOT NULL, `permissions` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_changed` INTEGER NOT NULL, `date_sync` INTEGER NOT NULL)")
        // Keeps folder names unique per parent. For example, rows (parent_id 7, "Docs") and (7,
        // "Docs") collide and the second insert fails unless its statement picks a conflict
        // resolution, while (8, "Docs") is accepted.
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_folders_parent_id_name` ON `folders` (`parent_id`, `name`)")
        // File rows mirror the folders layout plus md5 and type; parent_id and the per-parent
        // unique name index work the same way as for folders.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `path` TEXT NOT NULL, `md5` TEXT NOT NULL, `type` INTEGER NOT NULL, `size` INTEGER NOT NULL, `permissions` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_changed` INTEGER NOT NULL, `date_sync` INTEGER NOT NULL)")
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_files_parent_id_name` ON `files` (`parent_id`, `name`)")
        // Unlike the id tables, category_id has no AUTOINCREMENT, so the key comes from the
        // inserted row itself, and inserting an existing category_id collides with the primary
        // key.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `image_category` (`category_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url_preview` TEXT NOT NULL, `image_count` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`category_id`))")
        // Wallpaper history keyed by a supplied history_id; favourite, history and record times
        // are separate INTEGER columns, and tags is kept as a single TEXT value.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `history_wallpaper` (`history_id` INTEGER NOT NULL, `image_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `ext` TEXT NOT NULL, `type` TEXT NOT NULL, `size` INTEGER NOT NULL, `img` TEXT NOT NULL, `img_thumb` TEXT NOT NULL, `tags` TEXT NOT NULL, `time_favourite` INTEGER NOT NULL, `time_history` INTEGER NOT NULL, `time_record` INTEGER NOT NULL, PRIMARY KEY(`history_id`))")
        // One row per installed package with sizes and dates; version_code and all size fields are
        // INTEGER, which SQLite stores as up to 64-bit values.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `name` TEXT NOT NULL, `version_name` TEXT NOT NULL, `version_code` INTEGER NOT NULL, `system` INTEGER NOT NULL, `cache_size` INTEGER NOT NULL, `data_size` INTEGER NOT NULL, `total_size` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_deleted` INTEGER NOT NULL)")
        // At most one apps row per package_name, so a repeated package needs an update or replace
        // rather than a plain insert.
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_apps_package_name` ON `apps` (`package_name`)")
        // The four per-package list tables from here on all pair an AUTOINCREMENT id with a
        // uniquely indexed package_name, so each package appears at most once per list.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `stopped_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `date_stopped` INTEGER NOT NULL)")
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_stopped_apps_package_name` ON `stopped_apps` (`package_name`)")
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `cleared_cache_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `date_added` INTEGER NOT NULL)")
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_cleared_cache_apps_package_name` ON `cleared_cache_apps` (`package_name`)")
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `cleared_trash_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `date_added` INTEGER NOT NULL)")
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_cleared_trash_apps_package_name` ON `cleared_trash_apps` (`package_name`)")
        // Per-package flags for notifications; is_grouped and is_hidden are plain INTEGER columns
        // with no default, so callers must always write both.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `blocked_notifications_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `is_grouped` INTEGER NOT NULL, `is_hidden` INTEGER NOT NULL)")
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_blocked_notifications_apps_package_name` ON `blocked_notifications_apps` (`package_name`)")
        // Notification log that may hold many rows per package; the index on package_name is not
        // unique, and it only speeds up lookups and deletes by package.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `notifications_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `post_time` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `text_big` TEXT NOT NULL, `text_info` TEXT NOT NULL, `text_sub` TEXT NOT NULL, `text_summary` TEXT NOT NULL, `notification_id` INTEGER NOT NULL, `notification_key` TEXT NOT NULL)")
        connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_notifications_history_package_name` ON `notifications_history` (`package_name`)")
        // ignored_apps and ignored_list_apps have the same shape, just an id and a unique
        // package_name, but they are kept as separate tables with separate DAOs.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `ignored_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL)")
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_ignored_apps_package_name` ON `ignored_apps` (`package_name`)")
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `ignored_list_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL)")
        connection.execSQL(sql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_ignored_list_apps_package_name` ON `ignored_list_apps` (`package_name`)")
        // Same columns and non-unique package index as notifications_history, kept in a separate
        // table so the two logs can be cleared or trimmed independently.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `last_notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `post_time` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `text_big` TEXT NOT NULL, `text_info` TEXT NOT NULL, `text_sub` TEXT NOT NULL, `text_summary` TEXT NOT NULL, `notification_id` INTEGER NOT NULL, `notification_key` TEXT NOT NULL)")
        connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_last_notifications_package_name` ON `last_notifications` (`package_name`)")
        // Bookkeeping table the library reads on later opens to find the identity hash; it is not
        // listed in dropAllTables, the invalidation tracker or clearAllTables.
        connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 leaves a single row however often this runs; it
        // comes last, so the hash is recorded only after every table statement above has run
        // without throwing.
        connection.execSQL(sql = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9f634467460b2de8392a1b61d66941bc')")
      }

      // Removes the thirteen app tables for a destructive rebuild, after which createAllTables
      // recreates them; no foreign keys exist between them, so drop order does not matter, and
      // room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL(sql = "DROP TABLE IF EXISTS `folders`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `files`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `image_category`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `history_wallpaper`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `apps`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `stopped_apps`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `cleared_cache_apps`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `cleared_trash_apps`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `blocked_notifications_apps`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `notifications_history`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `ignored_apps`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `ignored_list_apps`")
        connection.execSQL(sql = "DROP TABLE IF EXISTS `last_notifications`")
      }

      // No extra setup after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      // Runs on every open of the database.
      public override fun onOpen(connection: SQLiteConnection): Unit {
        // Hooks the invalidation tracker to this connection so that writes to the tables named in
        // createInvalidationTracker reach observers of those tables.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes the library's full-text-search sync triggers before migrations change tables;
        // none of the tables created here is a virtual FTS table, and the shadow-table map is
        // empty.
        dropFtsSyncTriggers(connection)
      }

      // No extra work after migrations finish.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Compares the schema each entity expects with the one found in the database, table by table.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Expected folders columns. A primaryKeyPosition of 1 marks the first (here only)
        // primary-key column, 0 marks a non-key column, and every column is NOT NULL with no
        // default, matching the CREATE statement.
        val _columnsFolders: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsFolders.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull = true,
            primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("parent_id", TableInfo.Column(name = "parent_id", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull = true,
            primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("path", TableInfo.Column(name = "path", type = "TEXT", notNull = true,
            primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("size", TableInfo.Column(name = "size", type = "INTEGER", notNull =
            true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("count_objects", TableInfo.Column(name = "count_objects", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("permissions", TableInfo.Column(name = "permissions", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("date_added", TableInfo.Column(name = "date_added", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("date_changed", TableInfo.Column(name = "date_changed", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("date_sync", TableInfo.Column(name = "date_sync", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        // An empty set, because no table in this schema declares a foreign key; a real foreign key
        // in the stored table would make the comparison below fail.
        val _foreignKeysFolders: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesFolders: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        // Must match the CREATE UNIQUE INDEX statement for folders, including name, uniqueness,
        // column order and ASC, the default direction of that statement.
        _indicesFolders.add(TableInfo.Index(name = "index_folders_parent_id_name", unique = true,
            columns = listOf("parent_id", "name"), orders = listOf("ASC", "ASC")))
        val _infoFolders: TableInfo = TableInfo("folders", _columnsFolders, _foreignKeysFolders,
            _indicesFolders)
        // Reads the columns, foreign keys and indices actually present in the stored folders table
        // on this connection.
        val _existingFolders: TableInfo = TableInfo.read(connection, "folders")
        // The comparison covers columns, foreign keys and indices. On the first table that differs
        // the method returns at once, so later tables are not checked in that pass and the message
        // names only that one table.
        if (!_infoFolders.equals(_existingFolders)) {
          // Example: a stored folders table missing the index_folders_parent_id_name index yields
          // false with a message beginning "folders(code.data.database.folder.FolderDB).",
          // followed by the expected and found TableInfo text.
          return ValidationResult(false,
              "folders(code.data.database.folder.FolderDB).\n Expected:\n" + _infoFolders +
              "\n Found:\n" + _existingFolders)
        }
        // The files check runs only if folders matched, and it also expects the unique (parent_id,
        // name) index.
        val _columnsFiles: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsFiles.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull = true,
            primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("parent_id", TableInfo.Column(name = "parent_id", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull = true,
            primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("path", TableInfo.Column(name = "path", type = "TEXT", notNull = true,
            primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("md5", TableInfo.Column(name = "md5", type = "TEXT", notNull = true,
            primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("type", TableInfo.Column(name = "type", type = "INTEGER", notNull = true,
            primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("size", TableInfo.Column(name = "size", type = "INTEGER", notNull = true,
            primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("permissions", TableInfo.Column(name = "permissions", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("date_added", TableInfo.Column(name = "date_added", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("date_changed", TableInfo.Column(name = "date_changed", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFiles.put("date_sync", TableInfo.Column(name = "date_sync", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFiles: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesFiles: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        _indicesFiles.add(TableInfo.Index(name = "index_files_parent_id_name", unique = true,
            columns = listOf("parent_id", "name"), orders = listOf("ASC", "ASC")))
        val _infoFiles: TableInfo = TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles)
        val _existingFiles: TableInfo = TableInfo.read(connection, "files")
        if (!_infoFiles.equals(_existingFiles)) {
          return ValidationResult(false,
              "files(code.data.database.file.FileDB).\n Expected:\n" + _infoFiles +
              "\n Found:\n" + _existingFiles)
        }
        // image_category check; there is no AUTOINCREMENT here, but the validation would not tell
        // an AUTOINCREMENT key apart from a plain INTEGER one, since only column facts and indices
        // are compared.
        val _columnsImageCategory: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        // category_id is the sole primary-key column, so position 1.
        _columnsImageCategory.put("category_id", TableInfo.Column(name = "category_id", type =
            "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageCategory.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull =
            true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageCategory.put("url_preview", TableInfo.Column(name = "url_preview", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageCategory.put("image_count", TableInfo.Column(name = "image_count", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageCategory.put("position", TableInfo.Column(name = "position", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysImageCategory: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        // No indices are expected for image_category, so any extra index found on the stored table
        // makes the comparison fail.
        val _indicesImageCategory: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        val _infoImageCategory: TableInfo = TableInfo("image_category", _columnsImageCategory,
            _foreignKeysImageCategory, _indicesImageCategory)
        val _existingImageCategory: TableInfo = TableInfo.read(connection,
            "image_category")
        if (!_infoImageCategory.equals(_existingImageCategory)) {
          return ValidationResult(false,
              "image_category(code.data.database.category.ImageCategory).\n Expected:\n" +
              _infoImageCategory + "\n Found:\n" + _existingImageCategory)
        }
        // history_wallpaper check with twelve columns keyed by history_id and no expected indices.
        val _columnsHistoryWallpaper: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsHistoryWallpaper.put("history_id", TableInfo.Column(name = "history_id", type =
            "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("image_id", TableInfo.Column(name = "image_id", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull
            = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("ext", TableInfo.Column(name = "ext", type = "TEXT", notNull =
            true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("type", TableInfo.Column(name = "type", type = "TEXT", notNull
            = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("size", TableInfo.Column(name = "size", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("img", TableInfo.Column(name = "img", type = "TEXT", notNull =
            true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("img_thumb", TableInfo.Column(name = "img_thumb", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("tags", TableInfo.Column(name = "tags", type = "TEXT",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("time_favourite", TableInfo.Column(name = "time_favourite",
            type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("time_history", TableInfo.Column(name = "time_history", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryWallpaper.put("time_record", TableInfo.Column(name = "time_record", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHistoryWallpaper: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesHistoryWallpaper: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        val _infoHistoryWallpaper: TableInfo = TableInfo("history_wallpaper",
            _columnsHistoryWallpaper, _foreignKeysHistoryWallpaper, _indicesHistoryWallpaper)
        val _existingHistoryWallpaper: TableInfo = TableInfo.read(connection,
            "history_wallpaper")
        if (!_infoHistoryWallpaper.equals(_existingHistoryWallpaper)) {
          return ValidationResult(false,
              "history_wallpaper(code.data.database.historyWallpaper.History).\n Expected:\n" +
              _infoHistoryWallpaper + "\n Found:\n" + _existingHistoryWallpaper)
        }
        // apps check; the unique package_name index must be present in the stored table as well.
        val _columnsApps: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsApps.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull = true,
            primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("package_name", TableInfo.Column(name = "package_name", type = "TEXT",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull = true,
            primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("version_name", TableInfo.Column(name = "version_name", type = "TEXT",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("version_code", TableInfo.Column(name = "version_code", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("system", TableInfo.Column(name = "system", type = "INTEGER", notNull =
            true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("cache_size", TableInfo.Column(name = "cache_size", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("data_size", TableInfo.Column(name = "data_size", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("total_size", TableInfo.Column(name = "total_size", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("date_added", TableInfo.Column(name = "date_added", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsApps.put("date_deleted", TableInfo.Column(name = "date_deleted", type = "INTEGER",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysApps: MutableSet<TableInfo.ForeignKey> = LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesApps: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        _indicesApps.add(TableInfo.Index(name = "index_apps_package_name", unique = true, columns =
            listOf("package_name"), orders = listOf("ASC")))
        val _infoApps: TableInfo = TableInfo("apps", _columnsApps, _foreignKeysApps, _indicesApps)
        val _existingApps: TableInfo = TableInfo.read(connection, "apps")
        if (!_infoApps.equals(_existingApps)) {
          return ValidationResult(false,
              "apps(code.data.database.app.AppDB).\n Expected:\n" + _infoApps +
              "\n Found:\n" + _existingApps)
        }
        // stopped_apps check, the first of the small per-package tables, each expecting an id key,
        // its own columns and a unique package_name index.
        val _columnsStoppedApps: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsStoppedApps.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull =
            true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStoppedApps.put("package_name", TableInfo.Column(name = "package_name", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStoppedApps.put("date_stopped", TableInfo.Column(name = "date_stopped", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStoppedApps: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesStoppedApps: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        _indicesStoppedApps.add(TableInfo.Index(name = "index_stopped_apps_package_name", unique =
            true, columns = listOf("package_name"), orders = listOf("ASC")))
        val _infoStoppedApps: TableInfo = TableInfo("stopped_apps", _columnsStoppedApps,
            _foreignKeysStoppedApps, _indicesStoppedApps)
        val _existingStoppedApps: TableInfo = TableInfo.read(connection,
            "stopped_apps")
        if (!_infoStoppedApps.equals(_existingStoppedApps)) {
          return ValidationResult(false,
              "stopped_apps(code.data.database.app.StoppedAppDB).\n Expected:\n" + _infoStoppedApps +
              "\n Found:\n" + _existingStoppedApps)
        }
        // cleared_cache_apps is checked with the same three columns as cleared_trash_apps, but
        // under its own table and index names.
        val _columnsClearedCacheApps: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsClearedCacheApps.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull
            = true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClearedCacheApps.put("package_name", TableInfo.Column(name = "package_name", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClearedCacheApps.put("date_added", TableInfo.Column(name = "date_added", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClearedCacheApps: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesClearedCacheApps: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        _indicesClearedCacheApps.add(TableInfo.Index(name =
            "index_cleared_cache_apps_package_name", unique = true, columns = listOf("package_name"),
            orders = listOf("ASC")))
        val _infoClearedCacheApps: TableInfo = TableInfo("cleared_cache_apps",
            _columnsClearedCacheApps, _foreignKeysClearedCacheApps, _indicesClearedCacheApps)
        val _existingClearedCacheApps: TableInfo = TableInfo.read(connection,
            "cleared_cache_apps")
        if (!_infoClearedCacheApps.equals(_existingClearedCacheApps)) {
          return ValidationResult(false,
              "cleared_cache_apps(code.data.database.app.ClearedCacheAppDB).\n Expected:\n" +
              _infoClearedCacheApps + "\n Found:\n" + _existingClearedCacheApps)
        }
        // cleared_trash_apps check, mirroring cleared_cache_apps.
        val _columnsClearedTrashApps: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsClearedTrashApps.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull
            = true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClearedTrashApps.put("package_name", TableInfo.Column(name = "package_name", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClearedTrashApps.put("date_added", TableInfo.Column(name = "date_added", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClearedTrashApps: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesClearedTrashApps: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        _indicesClearedTrashApps.add(TableInfo.Index(name =
            "index_cleared_trash_apps_package_name", unique = true, columns = listOf("package_name"),
            orders = listOf("ASC")))
        val _infoClearedTrashApps: TableInfo = TableInfo("cleared_trash_apps",
            _columnsClearedTrashApps, _foreignKeysClearedTrashApps, _indicesClearedTrashApps)
        val _existingClearedTrashApps: TableInfo = TableInfo.read(connection,
            "cleared_trash_apps")
        if (!_infoClearedTrashApps.equals(_existingClearedTrashApps)) {
          return ValidationResult(false,
              "cleared_trash_apps(code.data.database.app.ClearedTrashAppDB).\n Expected:\n" +
              _infoClearedTrashApps + "\n Found:\n" + _existingClearedTrashApps)
        }
        // blocked_notifications_apps check, which expects both flag columns as NOT NULL INTEGER
        // and a unique package_name index.
        val _columnsBlockedNotificationsApps: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsBlockedNotificationsApps.put("id", TableInfo.Column(name = "id", type = "INTEGER",
            notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedNotificationsApps.put("package_name", TableInfo.Column(name = "package_name",
            type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedNotificationsApps.put("is_grouped", TableInfo.Column(name = "is_grouped",
            type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom
            = TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedNotificationsApps.put("is_hidden", TableInfo.Column(name = "is_hidden", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedNotificationsApps: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesBlockedNotificationsApps: MutableSet<TableInfo.Index> =
            LinkedHashSet<TableInfo.Index>()
        _indicesBlockedNotificationsApps.add(TableInfo.Index(name =
            "index_blocked_notifications_apps_package_name", unique = true, columns =
            listOf("package_name"), orders = listOf("ASC")))
        val _infoBlockedNotificationsApps: TableInfo = TableInfo("blocked_notifications_apps",
            _columnsBlockedNotificationsApps, _foreignKeysBlockedNotificationsApps,
            _indicesBlockedNotificationsApps)
        val _existingBlockedNotificationsApps: TableInfo = TableInfo.read(connection,
            "blocked_notifications_apps")
        if (!_infoBlockedNotificationsApps.equals(_existingBlockedNotificationsApps)) {
          return ValidationResult(false,
              "blocked_notifications_apps(code.data.database.app.BlockedNotificationsAppDB).\n Expected:\n" +
              _infoBlockedNotificationsApps + "\n Found:\n" + _existingBlockedNotificationsApps)
        }
        // notifications_history check with eleven columns; its package_name index is expected to
        // be non-unique.
        val _columnsNotificationsHistory: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsNotificationsHistory.put("id", TableInfo.Column(name = "id", type = "INTEGER",
            notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("post_time", TableInfo.Column(name = "post_time", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("package_name", TableInfo.Column(name = "package_name",
            type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("title", TableInfo.Column(name = "title", type = "TEXT",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("text", TableInfo.Column(name = "text", type = "TEXT",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("text_big", TableInfo.Column(name = "text_big", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("text_info", TableInfo.Column(name = "text_info", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("text_sub", TableInfo.Column(name = "text_sub", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("text_summary", TableInfo.Column(name = "text_summary",
            type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("notification_id", TableInfo.Column(name =
            "notification_id", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue
            = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsHistory.put("notification_key", TableInfo.Column(name =
            "notification_key", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue =
            null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationsHistory: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesNotificationsHistory: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        // unique = false, so a stored table whose package_name index were unique would fail
        // validation even though the columns match.
        _indicesNotificationsHistory.add(TableInfo.Index(name =
            "index_notifications_history_package_name", unique = false, columns = listOf("package_name"),
            orders = listOf("ASC")))
        val _infoNotificationsHistory: TableInfo = TableInfo("notifications_history",
            _columnsNotificationsHistory, _foreignKeysNotificationsHistory,
            _indicesNotificationsHistory)
        val _existingNotificationsHistory: TableInfo = TableInfo.read(connection,
            "notifications_history")
        if (!_infoNotificationsHistory.equals(_existingNotificationsHistory)) {
          return ValidationResult(false,
              "notifications_history(code.data.database.notification.NotificationsHistoryDB).\n Expected:\n" +
              _infoNotificationsHistory + "\n Found:\n" + _existingNotificationsHistory)
        }
        // ignored_apps check: two columns plus a unique package_name index.
        val _columnsIgnoredApps: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsIgnoredApps.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull =
            true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIgnoredApps.put("package_name", TableInfo.Column(name = "package_name", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIgnoredApps: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesIgnoredApps: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        _indicesIgnoredApps.add(TableInfo.Index(name = "index_ignored_apps_package_name", unique =
            true, columns = listOf("package_name"), orders = listOf("ASC")))
        val _infoIgnoredApps: TableInfo = TableInfo("ignored_apps", _columnsIgnoredApps,
            _foreignKeysIgnoredApps, _indicesIgnoredApps)
        val _existingIgnoredApps: TableInfo = TableInfo.read(connection, "ignored_apps")
        if (!_infoIgnoredApps.equals(_existingIgnoredApps)) {
          return ValidationResult(false,
              "ignored_apps(code.data.database.app.IgnoredAppDB).\n Expected:\n" + _infoIgnoredApps +
              "\n Found:\n" + _existingIgnoredApps)
        }
        // ignored_list_apps check, identical in shape to ignored_apps except for its names.
        val _columnsIgnoredListApps: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsIgnoredListApps.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull =
            true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIgnoredListApps.put("package_name", TableInfo.Column(name = "package_name", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIgnoredListApps: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesIgnoredListApps: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        _indicesIgnoredListApps.add(TableInfo.Index(name =
            "index_ignored_list_apps_package_name", unique = true, columns = listOf("package_name"),
            orders = listOf("ASC")))
        val _infoIgnoredListApps: TableInfo = TableInfo("ignored_list_apps",
            _columnsIgnoredListApps, _foreignKeysIgnoredListApps, _indicesIgnoredListApps)
        val _existingIgnoredListApps: TableInfo = TableInfo.read(connection,
            "ignored_list_apps")
        if (!_infoIgnoredListApps.equals(_existingIgnoredListApps)) {
          return ValidationResult(false,
              "ignored_list_apps(code.data.database.app.IgnoredListAppDB).\n Expected:\n" +
              _infoIgnoredListApps + "\n Found:\n" + _existingIgnoredListApps)
        }
        // last_notifications check, last in the sequence; its columns match the
        // notifications_history check.
        val _columnsLastNotifications: MutableMap<String, TableInfo.Column> =
            LinkedHashMap<String, TableInfo.Column>()
        _columnsLastNotifications.put("id", TableInfo.Column(name = "id", type = "INTEGER",
            notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("post_time", TableInfo.Column(name = "post_time", type =
            "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("package_name", TableInfo.Column(name = "package_name", type
            = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("title", TableInfo.Column(name = "title", type = "TEXT",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("text", TableInfo.Column(name = "text", type = "TEXT",
            notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("text_big", TableInfo.Column(name = "text_big", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("text_info", TableInfo.Column(name = "text_info", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("text_sub", TableInfo.Column(name = "text_sub", type =
            "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("text_summary", TableInfo.Column(name = "text_summary",
            type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom =
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("notification_id", TableInfo.Column(name = "notification_id",
            type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom
            = TableInfo.CREATED_FROM_ENTITY))
        _columnsLastNotifications.put("notification_key", TableInfo.Column(name =
            "notification_key", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue =
            null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLastNotifications: MutableSet<TableInfo.ForeignKey> =
            LinkedHashSet<TableInfo.ForeignKey>()
        val _indicesLastNotifications: MutableSet<TableInfo.Index> = LinkedHashSet<TableInfo.Index>()
        // As with notifications_history, the package_name index must be non-unique.
        _indicesLastNotifications.add(TableInfo.Index(name =
            "index_last_notifications_package_name", unique = false, columns = listOf("package_name"),
            orders = listOf("ASC")))
        val _infoLastNotifications: TableInfo = TableInfo("last_notifications", _columnsLastNotifications, _foreignKeysLastNotifications, _indicesLastNotifications)
        val _existingLastNotifications: TableInfo = TableInfo.read(connection,
            "last_notifications")
        if (!_infoLastNotifications.equals(_existingLastNotifications)) {
          return ValidationResult(false,
              "last_notifications(code.data.database.notification.LastNotificationsDB).\n Expected:\n" +
              _infoLastNotifications + "\n Found:\n" + _existingLastNotifications)
        }
        // Reached only when all thirteen tables matched; a null message signals success.
        return ValidationResult(true, null)
      }
    }
    // Returned to the base class, which drives the create, open, migrate and validate callbacks
    // from it.
    return _openDelegate
  }

  /**
   * Registers the thirteen tables whose writes are tracked, so observable queries over them can be
   * refreshed when data changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because no table has FTS shadow tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Empty because the schema defines no views.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Table names must match the CREATE statements exactly; a table left out here would change
    // without notifying observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "folders", "files",
        "image_category", "history_wallpaper", "apps", "stopped_apps", "cleared_cache_apps",
        "cleared_trash_apps", "blocked_notifications_apps", "notifications_history", "ignored_apps",
        "ignored_list_apps", "last_notifications")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, which the
   * base class checks against the converters supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap[FolderDBDao::class] = FolderDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[FileDBDao::class] = FileDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[ImageCategoryDao::class] = ImageCategoryDao_Impl.getRequiredConverters()
    _typeConvertersMap[HistoryDao::class] = HistoryDao_Impl.getRequiredConverters()
    _typeConvertersMap[AppDBDao::class] = AppDBDao_Impl.getRequiredConverters().map { it.kotlin }
    _typeConvertersMap[StoppedAppDBDao::class] = StoppedAppDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[ClearedCacheAppDBDao::class] =
        ClearedCacheAppDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[ClearedTrashAppDBDao::class] =
        ClearedTrashAppDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[BlockedNotificationsAppDBDao::class] =
        BlockedNotificationsAppDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[NotificationsHistoryDBDao::class] =
        NotificationsHistoryDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[IgnoredAppDBDao::class] = IgnoredAppDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[IgnoredListAppDBDao::class] = IgnoredListAppDBDao_Impl.getRequiredConverters()
    _typeConvertersMap[LastNotificationsDBDao::class] =
        LastNotificationsDBDao_Impl.getRequiredConverters()
    // One entry per DAO, thirteen in all, matching the lazy fields above.
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are needed.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so no auto-migrations exist and any version change relies on migrations
   * supplied elsewhere or on a destructive rebuild.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Deletes all rows from the thirteen app tables while keeping the tables, their indices and
   * room_master_table.
   */
  public override fun clearAllTables(): Unit {
    // The false argument says no foreign keys are involved, which matches the empty foreign-key
    // sets in validation; AUTOINCREMENT counters are not reset by deleting rows, so new ids
    // continue past the old ones.
    super.performClear(false, "folders", "files", "image_category", "history_wallpaper", "apps",
        "stopped_apps", "cleared_cache_apps", "cleared_trash_apps", "blocked_notifications_apps",
        "notifications_history", "ignored_apps", "ignored_list_apps", "last_notifications")
  }

  /**
   * Each accessor returns its lazy field's value, constructing the DAO on the first call and
   * reusing it afterwards.
   */
  public override fun folderDBDao(): FolderDBDao = _folderDBDao.value

  public override fun fileDBDao(): FileDBDao = _fileDBDao.value

  public override fun imageCategoryDao(): ImageCategoryDao = _imageCategoryDao.value

  public override fun historyDao(): HistoryDao = _historyDao.value

  public override fun appDBDao(): AppDBDao = _appDBDao.value

  public override fun stoppedAppDBDao(): StoppedAppDBDao = _stoppedAppDBDao.value

  public override fun clearedCacheAppDBDao(): ClearedCacheAppDBDao = _clearedCacheAppDBDao.value

  public override fun clearedTrashAppDBDao(): ClearedTrashAppDBDao = _clearedTrashAppDBDao.value

  public override
      /**
       * Same lazy-accessor pattern as the other DAO methods.
       */
      fun blockedNotificationsAppDBDao(): BlockedNotificationsAppDBDao = _blockedNotificationsAppDBDao.value

  public override
      /**
       * Same lazy-accessor pattern; the DAO serves the notifications_history table.
       */
      fun notificationsHistoryDBDao(): NotificationsHistoryDBDao = _notificationsHistoryDBDao.value

  public override fun ignoredAppDBDao(): IgnoredAppDBDao = _ignoredAppDBDao.value

  public override fun ignoredListAppDBDao(): IgnoredListAppDBDao = _ignoredListAppDBDao.value

  /**
   * Same lazy-accessor pattern for the last DAO, which serves the last_notifications table.
   */
  public override fun lastNotificationsDBDao(): LastNotificationsDBDao = _lastNotificationsDBDao.value
}
