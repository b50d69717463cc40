/*
 * Stores and queries file records in the `files` table of a RoomDatabase and converts each row of
 * eleven columns to and from a FileDB. Writes go through four statement adapters held as fields,
 * or through DELETE statements that return how many rows they removed. The adapters are an insert
 * that skips conflicts, an insert that replaces, a delete by id and an update by id. Every read
 * prepares one statement, binds arguments in placeholder order, finds column positions by name,
 * builds FileDB objects row by row and closes the statement in a finally block. Single-row lookups
 * throw when nothing matches, and one query is exposed as a Flowable that re-runs when the table
 * changes.
 */
package code.data.database.file

import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.sqlite.SQLiteStatement

import io.reactivex.Flowable

import kotlin.reflect.KClass

/**
 * Implements FileDBDao on the given RoomDatabase. Each method hands its work to performBlocking or
 * RxRoom together with this database and receives the connection as a lambda argument, so no
 * method keeps a connection after it returns.
 */
class FileDBDao_Impl(
  private val __db: RoomDatabase,
) : FileDBDao {
  /**
   * Adapter used by insert. INSERT OR IGNORE leaves an existing row untouched when the new row
   * would break a key or uniqueness constraint. nullif(?, 0) sends an id of 0 to the table as NULL
   * instead of 0; for an integer primary key, SQLite then assigns the next rowid itself.
   */
  private val __insertAdapterOfFileDB: EntityInsertAdapter<FileDB> = object : EntityInsertAdapter<FileDB>() {
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `files` (`id`,`parent_id`,`name`,`path`,`md5`,`type`,`size`,`permissions`,`date_added`,`date_changed`,`date_sync`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

    // Binds the entity's fields to positions 1 through 11 in the same order as the column list in
    // the query. type and permissions are Int fields and are widened to Long; name, path and md5
    // are bound as text.
    protected override fun bind(statement: SQLiteStatement, entity: FileDB) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.parentId)
      statement.bindText(3, entity.name)
      statement.bindText(4, entity.path)
      statement.bindText(5, entity.md5)
      statement.bindLong(6, entity.type.toLong())
      statement.bindLong(7, entity.size)
      statement.bindLong(8, entity.permissions.toLong())
      statement.bindLong(9, entity.dateAdded)
      statement.bindLong(10, entity.dateChanged)
      statement.bindLong(11, entity.dateSync)
    }
  }

  /**
   * Adapter used by insertAll. It matches the adapter above except for INSERT OR REPLACE, which
   * deletes a row that conflicts with the new one and then inserts. A batch therefore overwrites
   * stored records that share a key, where insert keeps the old record.
   */
  private val __insertAdapterOfFileDB_1: EntityInsertAdapter<FileDB> = object : EntityInsertAdapter<FileDB>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `files` (`id`,`parent_id`,`name`,`path`,`md5`,`type`,`size`,`permissions`,`date_added`,`date_changed`,`date_sync`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

    // Binds fields in the same order as the insert-or-ignore adapter. If the column list in either
    // query changes, the bind method next to that query must change with it.
    protected override fun bind(statement: SQLiteStatement, entity: FileDB) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.parentId)
      statement.bindText(3, entity.name)
      statement.bindText(4, entity.path)
      statement.bindText(5, entity.md5)
      statement.bindLong(6, entity.type.toLong())
      statement.bindLong(7, entity.size)
      statement.bindLong(8, entity.permissions.toLong())
      statement.bindLong(9, entity.dateAdded)
      statement.bindLong(10, entity.dateChanged)
      statement.bindLong(11, entity.dateSync)
    }
  }

  /**
   * Adapter used by delete. Only the entity's id is bound, so every other field of the FileDB
   * passed in is ignored. A FileDB whose id matches no row deletes nothing.
   */
  private val __deleteAdapterOfFileDB: EntityDeleteOrUpdateAdapter<FileDB> = object : EntityDeleteOrUpdateAdapter<FileDB>() {
    protected override fun createQuery(): String = "DELETE FROM `files` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FileDB) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Adapter used by update and updateAll. The id is bound twice: once in the SET list and once in
   * the WHERE clause, so the row keeps its key while the other ten columns take the entity's
   * values. OR ABORT makes a constraint failure stop the statement, undo that statement's changes
   * and raise an error.
   */
  private val __updateAdapterOfFileDB: EntityDeleteOrUpdateAdapter<FileDB> = object : EntityDeleteOrUpdateAdapter<FileDB>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `files` SET `id` = ?,`parent_id` = ?,`name` = ?,`path` = ?,`md5` = ?,`type` = ?,`size` = ?,`permissions` = ?,`date_added` = ?,`date_changed` = ?,`date_sync` = ? WHERE `id` = ?"

    // Twelve bindings fill twelve placeholders: eleven new column values, then a second copy of
    // entity.id for the WHERE match. An entity whose id is not in the table changes no row.
    protected override fun bind(statement: SQLiteStatement, entity: FileDB) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.parentId)
      statement.bindText(3, entity.name)
      statement.bindText(4, entity.path)
      statement.bindText(5, entity.md5)
      statement.bindLong(6, entity.type.toLong())
      statement.bindLong(7, entity.size)
      statement.bindLong(8, entity.permissions.toLong())
      statement.bindLong(9, entity.dateAdded)
      statement.bindLong(10, entity.dateChanged)
      statement.bindLong(11, entity.dateSync)
      statement.bindLong(12, entity.id)
    }
  }

  /**
   * Returns the count rows with the greatest size, largest first. The argument fills LIMIT: count
   * 3 over sizes 10, 500, 40, 7 and 90 yields the rows of size 500, 90 and 40. Count 0 yields an
   * empty list, and in SQLite a negative LIMIT means no limit. Rows of equal size come back in no
   * fixed order.
   */
  public override fun geTopLargest(count: Long): List<FileDB> {
    val _sql: String = "SELECT * FROM files ORDER BY size DESC LIMIT ?"
    // The first flag marks the work as read-only and the second says not to open a transaction.
    // Every list and single-row query in the class uses this pair; the write methods pass the
    // opposite pair.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, count)
        // Column positions are looked up by name once, before the loop, so the mapping does not
        // depend on the order in which SELECT * returns columns. If the result lacks any of these
        // eleven columns, the lookup throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        // step() moves to the next row and returns false after the last one. An empty table
        // therefore gives an empty list rather than an error.
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          // type and permissions are read as Long and narrowed with toInt(), which keeps only the
          // low 32 bits. A stored value outside the Int range comes back altered.
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          // The constructor arguments are positional and must stay in this order: id, parentId,
          // name, path, md5, type, size, permissions, dateAdded, dateChanged, dateSync.
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row whose id equals file.id inside a write transaction. It returns the number of
   * changed rows that the adapter reports, which is 0 when no row has that id.
   */
  public override fun delete(file: FileDB): Int = performBlocking(__db, false, true) { _connection, ->
    __deleteAdapterOfFileDB.handle(_connection, file)
  }

  /**
   * Returns every row whose md5 column holds empty text, in ascending id order; rows with any
   * other md5 are skipped. The filter is written into the SQL, so no argument is bound.
   */
  public override fun getAllWithoutMD5(): List<FileDB> {
    val _sql: String = "SELECT * FROM files WHERE md5='' ORDER BY id ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the table and returns how many were removed; on an empty table it returns
   * 0.
   */
  public override fun deleteAll(): Int {
    val _sql: String = "DELETE FROM files"
    // Write methods pass read-only false and transaction true. The delete therefore either
    // completes as a whole or is rolled back if it throws.
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The count must be read after step(), because getTotalChangedRows reports the changes
        // made by the most recently completed statement on this connection. Read before step(), it
        // would describe whatever ran earlier.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all rows in ascending id order, with no filter or limit, so the whole table is loaded
   * into memory at once.
   */
  public override fun getAll(): List<FileDB> {
    val _sql: String = "SELECT * FROM files ORDER BY id ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Compares path with the argument using LIKE, so the caller supplies the wildcards. "%Music%"
   * finds paths that contain Music anywhere; "Music" without % matches only a path equal to it.
   * SQLite's LIKE ignores case only for ASCII letters. Results are in ascending id order.
   */
  public override fun getAllWherePathContains(subString: String): List<FileDB> {
    val _sql: String = "SELECT * FROM files WHERE path LIKE ? ORDER BY id ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The string is bound unchanged to the single placeholder. Any % or _ inside it therefore
        // acts as a wildcard, not as a literal character.
        _stmt.bindText(_argIndex, subString)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same LIKE matching as the path search, but on the name column. For example, "%.jpg"
   * finds names ending in .jpg, and "a_c" matches abc and aXc as well as a_c. Results are in
   * ascending id order.
   */
  public override fun getAllWhereNameContains(subString: String): List<FileDB> {
    val _sql: String = "SELECT * FROM files WHERE name LIKE ? ORDER BY id ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, subString)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows whose md5 equals any string in the list, sorted by md5 so that equal hashes sit
   * next to each other. The SQL text is built on each call because the number of placeholders
   * depends on the list size.
   */
  public override fun getAllByMD5(list: List<String>): List<FileDB> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM files WHERE md5 IN (")
    val _inputSize: Int = list.size
    // appendPlaceholders writes one "?" per element, separated by commas, so a list of three gives
    // "IN (?,?,?)". Each element uses one SQLite host parameter, so the list must stay within
    // SQLite's limit on bound variables.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY md5")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Elements are bound to positions 1 to n in list order, one per placeholder. A value
        // repeated in the list still returns each matching row once, because IN only tests
        // membership.
        var _argIndex: Int = 1
        for (_item: String in list) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          // The row variable is called _item_1 because _item is already the loop variable used for
          // binding the list in this method.
          val _item_1: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item_1 = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows whose date_added is strictly greater than time. With time 1000, a row added at
   * 1000 is excluded and a row added at 1001 is included. The query has no ORDER BY, so the list
   * order is not fixed.
   */
  public override fun getAllNewerThanTime(time: Long): List<FileDB> {
    // date_added is compared as a plain number, so time must use the same unit and scale as the
    // values stored in that column.
    val _sql: String = "SELECT * FROM files WHERE date_added>?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, time)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row with this id or throws IllegalStateException when none exists. The return type
   * is not nullable, so callers that may ask for a missing id must catch the exception. LIMIT 1
   * stops after the first match.
   */
  public override fun getById(id: Long): FileDB {
    val _sql: String = "SELECT * FROM files WHERE id=? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: FileDB
        // A single step() decides the outcome. true means a row was read; false means the result
        // was empty, and the exception below is raised inside the try, so the statement is still
        // closed.
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _result = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
        } else {
          throw IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'code.`data`.database.`file`.FileDB'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts one record through the insert-or-ignore adapter inside a write transaction. It returns
   * the value that insertAndReturnId reports for that statement.
   */
  public override fun insert(file: FileDB): Long = performBlocking(__db, false, true) { _connection, ->
    __insertAdapterOfFileDB.insertAndReturnId(_connection, file)
  }

  /**
   * Inserts the whole list through the insert-or-replace adapter in one transaction, so if any row
   * throws, none of the rows stay written. An entry whose key already exists replaces the stored
   * row, where insert would skip it. An empty list writes nothing.
   */
  public override fun insertAll(files: List<FileDB>) {
    performBlocking(__db, false, true) { _connection, ->
      __insertAdapterOfFileDB_1.insert(_connection, files)
    }
  }

  /**
   * Overwrites the stored row that has the same id, inside a write transaction. The changed-row
   * count returned by handle is discarded, so an id that is not in the table changes nothing and
   * the caller gets no sign of it.
   */
  public override fun update(file: FileDB) {
    performBlocking(__db, false, true) { _connection, ->
      __updateAdapterOfFileDB.handle(_connection, file)
    }
  }

  /**
   * Deletes every row whose path matches the argument with LIKE and returns the number deleted. No
   * % is added here. To remove everything under a folder, pass "/storage/Music/%"; passing
   * "/storage/Music" alone removes only rows whose path equals it, with ASCII case ignored.
   */
  public override fun deleteAllWithPathStartingFrom(startPath: String): Int {
    val _sql: String = "DELETE FROM files WHERE path LIKE ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, startPath)
        _stmt.step()
        // The result counts the rows removed by this DELETE: a pattern matching three stored paths
        // returns 3, and a pattern matching none returns 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The read counterpart of deleteAllWithPathStartingFrom, with the same LIKE pattern rules. Given
   * the same argument and no write in between, it selects exactly the rows that method would
   * delete. Unlike the other searches, it has no ORDER BY.
   */
  public override fun getAllWithPathStartingFrom(startPath: String): List<FileDB> {
    val _sql: String = "SELECT * FROM files WHERE path LIKE ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, startPath)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies the update adapter to each entity in the list within one transaction. An OR ABORT
   * failure on any entity raises an error that rolls back the whole batch.
   */
  public override fun updateAll(files: List<FileDB>) {
    performBlocking(__db, false, true) { _connection, ->
      __updateAdapterOfFileDB.handleMultiple(_connection, files)
    }
  }

  /**
   * Returns rows whose parent_id equals the given id, sorted by name with ASCII case ignored; rows
   * deeper in the hierarchy have other parent ids and are not included. For example, names Zeta
   * and alpha come back as alpha, Zeta, whereas plain binary ordering would put Zeta first because
   * uppercase letters sort before lowercase.
   */
  public override fun getAllFromOneFolderById(id: Long): List<FileDB> {
    val _sql: String = "SELECT * FROM files WHERE parent_id=? ORDER BY name COLLATE NOCASE ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Groups rows by md5, skipping the empty value, and returns each hash held by more than one row
   * together with how many rows hold it, most common first. Rows with md5 A, A, A, B, B, C give
   * (A, 3) then (B, 2). C is dropped by HAVING, and hashes with equal counts come back in no fixed
   * order.
   */
  public override fun getDuplicateMD5(): List<DuplicateMD5> {
    val _sql: String =
        "SELECT md5, COUNT(*) AS count FROM files WHERE md5 <> '' GROUP BY md5 HAVING COUNT(*) > 1 ORDER BY count DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<DuplicateMD5> = mutableListOf()
        while (_stmt.step()) {
          val _item: DuplicateMD5
          val _tmpMd5: String
          // Columns are read by position rather than by name: index 0 is md5 and index 1 is the
          // count, matching the SELECT list. If that list is reordered, these indexes must change
          // too.
          _tmpMd5 = _stmt.getText(0)
          val _tmpCount: Long
          _tmpCount = _stmt.getLong(1)
          _item = DuplicateMD5(_tmpMd5,_tmpCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row whose name and path both equal the arguments, compared with = so
   * wildcards have no effect. It throws IllegalStateException when no row matches.
   */
  public override fun getByNameAndPath(name: String, path: String): FileDB {
    val _sql: String = "SELECT * FROM files WHERE name=? AND path=? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound in placeholder order, name at 1 and path at 2. Swapping them would
        // look for a name equal to the path.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, path)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: FileDB
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _result = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
        } else {
          throw IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'code.`data`.database.`file`.FileDB'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query and ordering as getAllFromOneFolderById but returns a Flowable. RxRoom
   * runs the block on subscription and again each time the `files` table is reported as changed,
   * emitting a fresh list each time. Writes made through this class therefore trigger a new
   * emission. The false argument means the query is not wrapped in a transaction.
   */
  public override fun getAllFromOneFolderByIdFlowable(id: Long): Flowable<List<FileDB>> {
    val _sql: String = "SELECT * FROM files WHERE parent_id=? ORDER BY name COLLATE NOCASE ASC"
    // Only the `files` table is watched, which is the only table this query reads.
    return RxRoom.createFlowable(__db, false, arrayOf("files")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id comes from the method argument captured by the block, so every re-run queries the
        // same parent.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row with this parent_id and name, or throws IllegalStateException when none
   * exists. The name is compared with =, so % and _ are matched literally.
   */
  public override fun getByParentAndName(id: Long, name: String): FileDB {
    val _sql: String = "SELECT * FROM files WHERE parent_id=? AND name=? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as a number at position 1 and the name as text at position 2, following
        // the order of parent_id and name in the WHERE clause.
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: FileDB
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _result = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
        } else {
          throw IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'code.`data`.database.`file`.FileDB'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this id and returns the changed-row count, which is 0 when the id is
   * absent. Unlike delete, it needs only the id, not a FileDB.
   */
  public override fun deleteById(id: Long): Int {
    val _sql: String = "DELETE FROM files WHERE id=?"
    return performBlocking(__db, false, true) { _connection ->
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
  }

  /**
   * Returns rows whose size is at least minSize, largest first. The bound is inclusive, so minSize
   * 100 includes a row of size exactly 100, and minSize 0 returns every row whose size is not
   * negative.
   */
  public override fun geLargerThan(minSize: Long): List<FileDB> {
    val _sql: String = "SELECT * FROM files WHERE size>=? ORDER BY size DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, minSize)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfMd5: Int = getColumnIndexOrThrow(_stmt, "md5")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FileDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: FileDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpMd5: String
          _tmpMd5 = _stmt.getText(_columnIndexOfMd5)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FileDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpMd5,_tmpType,_tmpSize,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row whose name and path both equal the arguments and returns how many were
   * removed. The lookup by name and path reads only one row, but this removes all matches.
   */
  public override fun deleteByNameAndPath(name: String, path: String): Int {
    val _sql: String = "DELETE FROM files WHERE name=? AND path=?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, path)
        // A DELETE produces no result rows, so a single step() runs it to completion.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every FileDB field maps directly to a Long or text column,
     * with Int fields widened and narrowed in place, so no converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = listOf()
  }
}
