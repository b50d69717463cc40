/*
 * Implements IgnoredAppDBDao on a RoomDatabase. Inserts, keyed deletes and updates go through
 * three statement adapters built once in init. Every other method runs literal SQL on a connection
 * from performBlocking. Each write runs as a writable transaction and each one-shot read runs
 * read-only. The observable query is re-run by RxRoom whenever ignored_apps changes. Each prepared
 * statement is closed in a finally block, so it is released even if stepping throws.
 */
package code.data.database.app

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.sqlite.SQLiteStatement

import io.reactivex.Observable

import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public class IgnoredAppDBDao_Impl(
  private val __db: RoomDatabase,
) : IgnoredAppDBDao {
  private val __insertAdapterOfIgnoredAppDB: EntityInsertAdapter<IgnoredAppDB>

  private val __deleteAdapterOfIgnoredAppDB: EntityDeleteOrUpdateAdapter<IgnoredAppDB>

  private val __updateAdapterOfIgnoredAppDB: EntityDeleteOrUpdateAdapter<IgnoredAppDB>
  init {
    // nullif turns a bound id of 0 into NULL, so SQLite assigns a fresh rowid. For example,
    // IgnoredAppDB(0, "a") gets a new id, while IgnoredAppDB(5, "a") replaces row 5.
    __insertAdapterOfIgnoredAppDB = object : EntityInsertAdapter<IgnoredAppDB>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ignored_apps` (`id`,`package_name`) VALUES (nullif(?, 0),?)"

      protected override fun bind(statement: SQLiteStatement, entity: IgnoredAppDB) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
      }
    }
    // Matches rows by id alone, so the package name of the passed entity plays no part in which
    // row is deleted.
    __deleteAdapterOfIgnoredAppDB = object : EntityDeleteOrUpdateAdapter<IgnoredAppDB>() {
      protected override fun createQuery(): String = "DELETE FROM `ignored_apps` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: IgnoredAppDB) {
        statement.bindLong(1, entity.id)
      }
    }
    // The id is bound both as the new value and as the WHERE key, so only package_name actually
    // changes. An entity whose id has no row updates nothing, and handle returns 0.
    __updateAdapterOfIgnoredAppDB = object : EntityDeleteOrUpdateAdapter<IgnoredAppDB>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `ignored_apps` SET `id` = ?,`package_name` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: IgnoredAppDB) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.id)
      }
    }
  }

  /**
   * insertAndReturnId returns the rowid SQLite used, which is the newly assigned id when the
   * entity's id was 0.
   */
  public override fun insert(app: IgnoredAppDB): Long = performBlocking(__db, false, true) { _connection
      ->
    __insertAdapterOfIgnoredAppDB.insertAndReturnId(_connection, app)
  }

  /**
   * Inserts every entity in one transaction and returns their rowids in list order.
   */
  public override fun insertAll(apps: List<IgnoredAppDB>): List<Long> = performBlocking(__db, false,
      true) { _connection ->
    __insertAdapterOfIgnoredAppDB.insertAndReturnIdsList(_connection, apps)
  }

  public override fun delete(app: IgnoredAppDB): Int = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfIgnoredAppDB.handle(_connection, app)
  }

  /**
   * getTotalChangedRows reads SQLite's count of rows changed by the last statement, so an empty
   * table yields 0.
   */
  public override fun deleteAll(): Int = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ignored_apps"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns 1 when a row with this id existed and 0 otherwise, since id is the primary key.
   */
  public override fun deleteById(id: Long): Int = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ignored_apps WHERE id=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * getColumnIndexOrThrow fails if the result lacks an expected column. When the table has no
   * rows, the loop never runs and an empty list is returned.
   */
  public override fun getAll(): List<IgnoredAppDB> = performBlocking(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM ignored_apps ORDER BY id ASC"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
      val _result: MutableList<IgnoredAppDB> = mutableListOf()
      while (_stmt.step()) {
        val _item: IgnoredAppDB
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpPackageName: String
        _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
        _item = IgnoredAppDB(_tmpId,_tmpPackageName)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * The false argument means the query runs outside a transaction. The array names the table whose
   * changes trigger a fresh emission.
   */
  public override fun getAllAndSubscribeToUpdate(): Observable<List<IgnoredAppDB>> {
    return RxRoom.createObservable(__db, false, arrayOf("ignored_apps")) { _connection ->
      val _sql: String = "SELECT * FROM ignored_apps ORDER BY package_name DESC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _result: MutableList<IgnoredAppDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: IgnoredAppDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          _item = IgnoredAppDB(_tmpId,_tmpPackageName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun update(item: IgnoredAppDB): Int = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfIgnoredAppDB.handle(_connection, item)
  }

  /**
   * No type converters are required, because the entity holds only Long and String columns.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
