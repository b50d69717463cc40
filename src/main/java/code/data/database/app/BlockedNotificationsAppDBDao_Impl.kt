/*
 * Implements the blocked-apps DAO against a RoomDatabase with prepared SQLite statements. Writes
 * go through three adapters built once in the constructor, which bind an entity's fields to an
 * insert, delete or update statement, and each write runs under performBlocking inside a
 * transaction. Reads prepare the SELECT, resolve column positions by name, step through the rows
 * turning each into a BlockedNotificationsAppDB with 0/1 integers read back as booleans, and close
 * the statement in finally. The observable read repeats that mapping whenever Room reports a
 * change to blocked_notifications_apps.
 */
package code.data.database.app

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import io.reactivex.Observable

import kotlin.reflect.KClass

class BlockedNotificationsAppDBDao_Impl(
  __db: RoomDatabase,
) : BlockedNotificationsAppDBDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfBlockedNotificationsAppDB: EntityInsertAdapter<BlockedNotificationsAppDB>

  private val __deleteAdapterOfBlockedNotificationsAppDB: EntityDeleteOrUpdateAdapter<BlockedNotificationsAppDB>

  private val __updateAdapterOfBlockedNotificationsAppDB: EntityDeleteOrUpdateAdapter<BlockedNotificationsAppDB>

  /**
   * The adapters live as long as the DAO and every write reuses them; each binds values in the
   * order of its SQL placeholders, starting at 1.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfBlockedNotificationsAppDB = object : EntityInsertAdapter<BlockedNotificationsAppDB>() {
      // nullif(?, 0) turns the default id 0 into NULL so SQLite assigns a fresh row id; with OR
      // REPLACE, a row sharing the id or the package_name is deleted first, so inserting a known
      // package with id 0 gives it a new id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `blocked_notifications_apps` (`id`,`package_name`,`is_grouped`,`is_hidden`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BlockedNotificationsAppDB) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        val _tmp: Int = if (entity.isGrouped) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmp_1: Int = if (entity.isHidden) 1 else 0
        statement.bindLong(4, _tmp_1.toLong())
      }
    }
    this.__deleteAdapterOfBlockedNotificationsAppDB = object : EntityDeleteOrUpdateAdapter<BlockedNotificationsAppDB>() {
      // Only the id is bound, so the entity's other fields play no part in choosing the row to
      // remove.
      protected override fun createQuery(): String = "DELETE FROM `blocked_notifications_apps` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BlockedNotificationsAppDB) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfBlockedNotificationsAppDB = object : EntityDeleteOrUpdateAdapter<BlockedNotificationsAppDB>() {
      // The id is bound both as the new value and in the WHERE clause, so it never changes; OR
      // ABORT throws if the new package_name belongs to another row, and an id matching no row
      // updates nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `blocked_notifications_apps` SET `id` = ?,`package_name` = ?,`is_grouped` = ?,`is_hidden` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BlockedNotificationsAppDB) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        val _tmp: Int = if (entity.isGrouped) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmp_1: Int = if (entity.isHidden) 1 else 0
        statement.bindLong(4, _tmp_1.toLong())
        statement.bindLong(5, entity.id)
      }
    }
  }

  public override fun insertAll(apps: List<BlockedNotificationsAppDB>): List<Long> {
    // The flags are isReadOnly = false and inTransaction = true, so a failure rolls back the whole
    // list; the returned ids follow the order of apps.
    return performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfBlockedNotificationsAppDB.insertAndReturnIdsList(_connection, apps)
    }
  }

  public override fun insert(app: BlockedNotificationsAppDB): Long {
    return performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfBlockedNotificationsAppDB.insertAndReturnId(_connection, app)
    }
  }

  public override fun getItemByPackageName(appPackage: String): BlockedNotificationsAppDB? {
    val _sql: String = "SELECT * FROM blocked_notifications_apps WHERE package_name LIKE ? LIMIT 1"
    // The read runs read-only and outside a transaction; the finally block closes the statement
    // even when binding or column lookup throws.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, appPackage)
        // getColumnIndexOrThrow throws if the result lacks the named column, so a schema mismatch
        // fails here instead of reading a wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfIsGrouped: Int = getColumnIndexOrThrow(_stmt, "is_grouped")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "is_hidden")
        // step() returns false when nothing matched, which leaves null; only the first row is
        // read, matching LIMIT 1.
        val _result: BlockedNotificationsAppDB?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpIsGrouped: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsGrouped).toInt()
          // Any non-zero stored value reads as true, so 1 and 2 both give true and only 0 gives
          // false.
          _tmpIsGrouped = _tmp != 0
          val _tmpIsHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_1 != 0
          _result = BlockedNotificationsAppDB(_tmpId,_tmpPackageName,_tmpIsGrouped,_tmpIsHidden)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun delete(app: BlockedNotificationsAppDB): Int {
    // handle returns the number of rows deleted, which is 0 when no row has the entity's id.
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfBlockedNotificationsAppDB.handle(_connection, app)
    }
    return _result
  }

  public override fun deleteAll(): Int {
    val _sql: String = "DELETE FROM blocked_notifications_apps"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        // This reads SQLite's count of rows changed by the DELETE just run, so an empty table
        // returns 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAll(): List<BlockedNotificationsAppDB> {
    val _sql: String = "SELECT * FROM blocked_notifications_apps ORDER BY package_name DESC"
    // Rows arrive sorted by package_name descending, so "org.b" comes before "com.a"; an empty
    // table gives an empty list, not null.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfIsGrouped: Int = getColumnIndexOrThrow(_stmt, "is_grouped")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "is_hidden")
        val _result: MutableList<BlockedNotificationsAppDB> = mutableListOf<BlockedNotificationsAppDB>()
        while (_stmt.step()) {
          val _item: BlockedNotificationsAppDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpIsGrouped: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsGrouped).toInt()
          _tmpIsGrouped = _tmp != 0
          val _tmpIsHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_1 != 0
          _item = BlockedNotificationsAppDB(_tmpId,_tmpPackageName,_tmpIsGrouped,_tmpIsHidden)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllAndSubscribeToUpdate(): Observable<List<BlockedNotificationsAppDB>> {
    val _sql: String = "SELECT * FROM blocked_notifications_apps ORDER BY package_name DESC"
    // With blocked_notifications_apps as the tracked table, the block runs on subscription and
    // again after each invalidation of that table, and every run emits a newly built list.
    return RxRoom.createObservable(__db, false, arrayOf("blocked_notifications_apps"),
        ) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfIsGrouped: Int = getColumnIndexOrThrow(_stmt, "is_grouped")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "is_hidden")
        val _result: MutableList<BlockedNotificationsAppDB> = mutableListOf<BlockedNotificationsAppDB>()
        while (_stmt.step()) {
          val _item: BlockedNotificationsAppDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpIsGrouped: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsGrouped).toInt()
          _tmpIsGrouped = _tmp != 0
          val _tmpIsHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_1 != 0
          _item = BlockedNotificationsAppDB(_tmpId,_tmpPackageName,_tmpIsGrouped,_tmpIsHidden)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun updateAll(apps: List<BlockedNotificationsAppDB>): Int {
    // handleMultiple runs the update for each entity in one transaction and sums the affected
    // rows, so two entities whose ids both exist give 2.
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfBlockedNotificationsAppDB.handleMultiple(_connection, apps)
    }
    return _result
  }

  public override fun update(item: BlockedNotificationsAppDB): Int {
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfBlockedNotificationsAppDB.handle(_connection, item)
    }
    return _result
  }

  public companion object {
    /**
     * The list is empty because every column maps to Long, String or Boolean, which need no type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
