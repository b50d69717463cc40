/*
 * Reads and writes the cleared_cache_apps table for the ClearedCacheAppDBDao interface. Two
 * adapters built in init hold the insert-or-replace and the delete-by-id SQL. The bulk delete, the
 * age-based delete and the read-all methods prepare their own statements. Every method runs its
 * work through performBlocking on the stored database. Writes ask for a writable connection inside
 * a transaction, and getAll asks for a read-only one. Each statement a method prepares is closed
 * in a finally block, so it is released even when stepping throws.
 */
package code.data.database.app

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class ClearedCacheAppDBDao_Impl(
  __db: RoomDatabase,
) : ClearedCacheAppDBDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfClearedCacheAppDB: EntityInsertAdapter<ClearedCacheAppDB>

  private val __deleteAdapterOfClearedCacheAppDB: EntityDeleteOrUpdateAdapter<ClearedCacheAppDB>
  init {
    this.__db = __db
    // INSERT OR REPLACE removes a row whose id already exists and writes the new one, so the
    // insert does not fail. nullif sends an id of 0 as NULL, so an unsaved entity gets a key
    // chosen by the table, while any other id is stored as given.
    this.__insertAdapterOfClearedCacheAppDB = object : EntityInsertAdapter<ClearedCacheAppDB>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cleared_cache_apps` (`id`,`package_name`,`date_added`) VALUES (nullif(?, 0),?,?)"

      // Binding positions 1 to 3 must follow the column order in the query: id, package_name,
      // date_added.
      protected override fun bind(statement: SQLiteStatement, entity: ClearedCacheAppDB) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.dateAdded)
      }
    }
    this.__deleteAdapterOfClearedCacheAppDB = object : EntityDeleteOrUpdateAdapter<ClearedCacheAppDB>()
    {
      // Rows match on id alone, so the other fields of the passed entity are ignored.
      protected override fun createQuery(): String = "DELETE FROM `cleared_cache_apps` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ClearedCacheAppDB) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * Returns the row id of the written row; for an entity with id 0 this is the newly assigned key.
   */
  public override fun insert(app: ClearedCacheAppDB): Long = performBlocking(__db, false, true) {
      _connection ->
    __insertAdapterOfClearedCacheAppDB.insertAndReturnId(_connection, app)
  }

  /**
   * All rows are written in one transaction, and the ids come back in the same order as the input
   * list.
   */
  public override fun insertAll(apps: List<ClearedCacheAppDB>): List<Long> =
      performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfClearedCacheAppDB.insertAndReturnIdsList(_connection, apps)
  }

  /**
   * Returns the number of rows removed, which is 0 when no row has that id.
   */
  public override fun delete(app: ClearedCacheAppDB): Int = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfClearedCacheAppDB.handle(_connection, app)
  }

  /**
   * The change count is read on the same connection right after step, so it reflects this delete;
   * an empty table gives 0.
   */
  public override fun deleteAll(): Int = performBlocking(__db, false, true) { _connection ->
    val _result: Int
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM cleared_cache_apps")
    try {
      _stmt.step()
      _result = getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
    _result
  }

  /**
   * Removes rows whose date_added is at or before time, so the bound is inclusive; no count is
   * returned.
   */
  public override fun deleteAllOlder(time: Long): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM cleared_cache_apps WHERE date_added <= ?")
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, time)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Column indexes are looked up once by name before the loop, and getColumnIndexOrThrow fails if
   * a column is absent. Rows are sorted by id, and an empty table yields an empty list.
   */
  public override fun getAll(): List<ClearedCacheAppDB> = performBlocking(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM cleared_cache_apps ORDER BY id ASC")
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
      val _result: MutableList<ClearedCacheAppDB> = mutableListOf()
      while (_stmt.step()) {
        val _item: ClearedCacheAppDB
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpPackageName: String
        _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
        val _tmpDateAdded: Long
        _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
        _item = ClearedCacheAppDB(_tmpId,_tmpPackageName,_tmpDateAdded)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are needed because every column maps to a Long or a String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
