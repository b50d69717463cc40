/*
 * Implements IgnoredListAppDBDao on a RoomDatabase for the ignored_list_apps table, which holds id
 * and package_name rows. Three entity adapters are built once in init. They hold the insert,
 * delete and update SQL and bind an entity's fields to its placeholders. The remaining methods
 * prepare their own SQL on the connection they are given and close the statement in finally.
 * Blocking methods go through performBlocking: writes run in a transaction and reads run
 * read-only. The two Observable methods run their query again whenever Room reports that
 * ignored_list_apps has changed.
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

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class IgnoredListAppDBDao_Impl(
  __db: RoomDatabase,
) : IgnoredListAppDBDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfIgnoredListAppDB: EntityInsertAdapter<IgnoredListAppDB>

  private val __deleteAdapterOfIgnoredListAppDB: EntityDeleteOrUpdateAdapter<IgnoredListAppDB>

  private val __updateAdapterOfIgnoredListAppDB: EntityDeleteOrUpdateAdapter<IgnoredListAppDB>

  init {
    this.__db = __db
    // nullif(?, 0) binds NULL for an id of 0, so the database picks the key. With OR REPLACE, a
    // row that clashes on id or on any other unique constraint is replaced. For example, id 0 adds
    // a row, and id 5 overwrites the existing row 5.
    this.__insertAdapterOfIgnoredListAppDB = object : EntityInsertAdapter<IgnoredListAppDB>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ignored_list_apps` (`id`,`package_name`) VALUES (nullif(?, 0),?)"

      protected override fun bind(statement: SQLiteStatement, entity: IgnoredListAppDB) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
      }
    }
    // The row is matched on id alone and the package name is ignored. An entity whose id is not in
    // the table removes nothing.
    this.__deleteAdapterOfIgnoredListAppDB = object : EntityDeleteOrUpdateAdapter<IgnoredListAppDB>() {
      protected override fun createQuery(): String = "DELETE FROM `ignored_list_apps` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: IgnoredListAppDB) {
        statement.bindLong(1, entity.id)
      }
    }
    // id is bound twice, once as the new value and once in WHERE, so only package_name changes. OR
    // ABORT makes a constraint clash fail the statement.
    this.__updateAdapterOfIgnoredListAppDB = object : EntityDeleteOrUpdateAdapter<IgnoredListAppDB>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `ignored_list_apps` SET `id` = ?,`package_name` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: IgnoredListAppDB) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.id)
      }
    }
  }

  public override fun insert(app: IgnoredListAppDB): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfIgnoredListAppDB.insertAndReturnId(_connection, app)
  }

  /**
   * Returns one id per entity in list order, and all rows are written within a single transaction.
   */
  public override fun insertAll(apps: List<IgnoredListAppDB>): List<Long> = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfIgnoredListAppDB.insertAndReturnIdsList(_connection, apps)
  }

  public override fun delete(app: IgnoredListAppDB): Int = performBlocking(__db, false, true) { _connection ->
    var _result: Int = 0
    // handle returns the number of rows the statement changed: 0 when no row has that id, 1 when
    // one does.
    _result += __deleteAdapterOfIgnoredListAppDB.handle(_connection, app)
    _result
  }

  public override fun update(item: IgnoredListAppDB): Int = performBlocking(__db, false, true) { _connection ->
    var _result: Int = 0
    _result += __updateAdapterOfIgnoredListAppDB.handle(_connection, item)
    _result
  }

  /**
   * getTotalChangedRows reads the change count of the statement just stepped. The result is
   * therefore the number of rows removed, and 0 on an empty table.
   */
  public override fun deleteAll(): Int = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ignored_list_apps"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Matches package_name exactly and removes every row with that name. Two rows for the same
   * package return 2.
   */
  public override fun deleteByPkg(pkgName: String): Int = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ignored_list_apps WHERE package_name=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, pkgName)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads without a transaction and returns rows by ascending id. The list is empty when the table
   * is empty.
   */
  public override fun getAll(): List<IgnoredListAppDB> = performBlocking(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM ignored_list_apps ORDER BY id ASC"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Column positions are looked up by name once, before the loop. The lookup throws if a
      // column is absent from the result.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
      val _result: MutableList<IgnoredListAppDB> = mutableListOf()
      while (_stmt.step()) {
        val _item: IgnoredListAppDB
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpPackageName: String
        _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
        _item = IgnoredListAppDB(_tmpId,_tmpPackageName)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sorts by package_name descending, unlike getAll's id order. It emits a new list on
   * subscription and after each change to the table.
   */
  public override fun getAllAndSubscribeToUpdate(): Observable<List<IgnoredListAppDB>> {
    return RxRoom.createObservable(__db, false, arrayOf("ignored_list_apps")) { _connection ->
      val _sql: String = "SELECT * FROM ignored_list_apps ORDER BY package_name DESC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _result: MutableList<IgnoredListAppDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: IgnoredListAppDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          _item = IgnoredListAppDB(_tmpId,_tmpPackageName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) yields one row whose Long value is narrowed to Int with toInt().
   */
  public override fun getItemsCount(): Int = performBlocking(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM ignored_list_apps"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs the same count as getItemsCount but reads it as Int?. The value becomes null when no row
   * comes back or the column is NULL.
   */
  public override fun getItemsCountAndSubscribe(): Observable<Int> {
    return RxRoom.createObservable(__db, false, arrayOf("ignored_list_apps")) { _connection ->
      val _sql: String = "SELECT COUNT(*) FROM ignored_list_apps"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because no type converters are declared for this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
