/*
 * Maps FolderDB objects to and from rows of the SQLite table folders through Room. The init block
 * builds four statement adapters (ignore-insert, replace-insert, delete by id, update by id), and
 * the write methods hand them a connection to run their SQL on. Every method goes through
 * performBlocking on the one shared RoomDatabase. Reads use a read-only connection without a
 * transaction, and writes use a writable connection inside a transaction. Single-row lookups throw
 * when nothing matches, list queries return an empty list, and two child-folder queries return
 * streams that re-run when the folders table changes.
 */
package code.data.database.folder

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import io.reactivex.Flowable

import kotlin.reflect.KClass

/**
 * Keeps no mutable state of its own: every field is assigned once in init and only read
 * afterwards.
 */
@Suppress("UNCHECKED_CAST")
public class FolderDBDao_Impl(
  __db: RoomDatabase,
) : FolderDBDao {
  /**
   * The shared handle given to every performBlocking call, and the source of invalidation tracking
   * for the LiveData query.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insert: a row that would break a constraint, such as one reusing an existing id,
   * is skipped rather than written.
   */
  private val __insertAdapterOfFolderDB: EntityInsertAdapter<FolderDB>

  /**
   * Used only by insertAll: on a conflict, the existing row is deleted and the new one is written
   * in its place.
   */
  private val __insertAdapterOfFolderDB_1: EntityInsertAdapter<FolderDB>

  /**
   * Matches on id alone, so the other fields of the passed entity play no part in the delete.
   */
  private val __deleteAdapterOfFolderDB: EntityDeleteOrUpdateAdapter<FolderDB>

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  private val __updateAdapterOfFolderDB: EntityDeleteOrUpdateAdapter<FolderDB>
  /**
   * All fields are set here, before any method can run. Building the adapters runs no SQL; they
   * only supply statement text and bindings once a method passes them a connection.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfFolderDB = object : EntityInsertAdapter<FolderDB>() {
      // nullif turns an id of 0 into NULL, which for an integer primary key column makes SQLite
      // assign a key instead of storing 0. Any other id is kept as given.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `folders` (`id`,`parent_id`,`name`,`path`,`size`,`count_objects`,`permissions`,`date_added`,`date_changed`,`date_sync`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Parameter positions must match the column list in createQuery, from 1 for id to 10 for
      // date_sync. Permissions is widened from Int to Long because integers are bound as Long.
      protected override fun bind(statement: SQLiteStatement, entity: FolderDB) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.parentId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.path)
        statement.bindLong(5, entity.size)
        statement.bindLong(6, entity.countObjects)
        statement.bindLong(7, entity.permissions.toLong())
        statement.bindLong(8, entity.dateAdded)
        statement.bindLong(9, entity.dateChanged)
        statement.bindLong(10, entity.dateSync)
      }
    }
    this.__insertAdapterOfFolderDB_1 = object : EntityInsertAdapter<FolderDB>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `folders` (`id`,`parent_id`,`name`,`path`,`size`,`count_objects`,`permissions`,`date_added`,`date_changed`,`date_sync`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Same binding as the ignore-insert adapter. Both SQL strings share one column order, so a
      // new column must be added to both, in the same position.
      protected override fun bind(statement: SQLiteStatement, entity: FolderDB) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.parentId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.path)
        statement.bindLong(5, entity.size)
        statement.bindLong(6, entity.countObjects)
        statement.bindLong(7, entity.permissions.toLong())
        statement.bindLong(8, entity.dateAdded)
        statement.bindLong(9, entity.dateChanged)
        statement.bindLong(10, entity.dateSync)
      }
    }
    this.__deleteAdapterOfFolderDB = object : EntityDeleteOrUpdateAdapter<FolderDB>() {
      protected override fun createQuery(): String = "DELETE FROM `folders` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FolderDB) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfFolderDB = object : EntityDeleteOrUpdateAdapter<FolderDB>() {
      // OR ABORT means a constraint failure undoes this statement's change and raises an exception
      // to the caller.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `folders` SET `id` = ?,`parent_id` = ?,`name` = ?,`path` = ?,`size` = ?,`count_objects` = ?,`permissions` = ?,`date_added` = ?,`date_changed` = ?,`date_sync` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FolderDB) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.parentId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.path)
        statement.bindLong(5, entity.size)
        statement.bindLong(6, entity.countObjects)
        statement.bindLong(7, entity.permissions.toLong())
        statement.bindLong(8, entity.dateAdded)
        statement.bindLong(9, entity.dateChanged)
        statement.bindLong(10, entity.dateSync)
        // Position 11 feeds the WHERE clause, so the row is found by the entity's own id and id is
        // then set to that same value. The id of an existing row therefore cannot be changed
        // through this adapter.
        statement.bindLong(11, entity.id)
      }
    }
  }

  /**
   * Returns the row id reported by insertAndReturnId. When OR IGNORE skips the row, nothing
   * changes and -1 comes back. For example, inserting an entity whose id 5 already exists yields
   * -1 and leaves row 5 as it was.
   */
  public override fun insert(folder: FolderDB): Long = performBlocking(__db, false, true, { _connection ->
      __insertAdapterOfFolderDB.insertAndReturnId(_connection, folder)
  })

  /**
   * The whole list is written in one transaction, so a failure on any element rolls back the
   * earlier ones, and an empty list writes nothing. Two entries with the same non-zero id leave
   * only the later one in the table.
   */
  public override fun insertAll(folders: List<FolderDB>): Unit = performBlocking(__db, false, true, { _connection ->
      __insertAdapterOfFolderDB_1.insert(_connection, folders)
  })

  /**
   * Throws IllegalStateException through error() when no row has this id, so callers that may miss
   * must catch it or check first.
   */
  public override fun getById(id: Long): FolderDB = performBlocking(__db, true, false, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders WHERE id=? LIMIT 1")
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // Column positions are looked up by name once, before stepping, so SELECT * works whatever
      // order the table declares its columns in. A missing column throws here.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
      val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
      val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
      val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
      val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
      val _result: FolderDB
      // Only one step is taken; LIMIT 1 already bounds the result to at most one row.
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpParentId: Long
        _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPath: String
        _tmpPath = _stmt.getText(_columnIndexOfPath)
        val _tmpSize: Long
        _tmpSize = _stmt.getLong(_columnIndexOfSize)
        val _tmpCountObjects: Long
        _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
        val _tmpPermissions: Int
        // Stored as a 64-bit integer and narrowed back to Int, mirroring the toLong in the
        // adapters' bind methods.
        _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
        val _tmpDateAdded: Long
        _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
        val _tmpDateChanged: Long
        _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
        val _tmpDateSync: Long
        _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
        // Constructor arguments follow the same column order used by the adapters.
        _result = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
      } else {
        error("The query result was empty, but expected a single row to return a NON-NULL object of type 'code.`data`.database.folder.FolderDB'.")
      }
      _result
    } finally {
      // Closed in finally, so the statement is released even when error() throws on an empty
      // result.
      _stmt.close()
    }
  })

  /**
   * Both name and path must be equal to the arguments. If several rows match, LIMIT 1 without
   * ORDER BY returns one of them with no fixed choice, and when none matches it throws
   * IllegalStateException.
   */
  public override fun getByNameAndPath(name: String, path: String): FolderDB = performBlocking(__db, true, false, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders WHERE name=? AND path=? LIMIT 1")
    try {
      var _argIndex: Int = 1
      // name binds to the first placeholder and path to the second, following their order in the
      // SQL text.
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      _stmt.bindText(_argIndex, path)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
      val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
      val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
      val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
      val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
      val _result: FolderDB
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpParentId: Long
        _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPath: String
        _tmpPath = _stmt.getText(_columnIndexOfPath)
        val _tmpSize: Long
        _tmpSize = _stmt.getLong(_columnIndexOfSize)
        val _tmpCountObjects: Long
        _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
        val _tmpPermissions: Int
        _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
        val _tmpDateAdded: Long
        _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
        val _tmpDateChanged: Long
        _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
        val _tmpDateSync: Long
        _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
        _result = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
      } else {
        error("The query result was empty, but expected a single row to return a NON-NULL object of type 'code.`data`.database.folder.FolderDB'.")
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Looks up a child folder by name within one parent, with the same empty-result and
   * multiple-match behaviour as getByNameAndPath.
   */
  public override fun getByNameAndParentId(parentId: Long, name: String): FolderDB = performBlocking(__db, true, false, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders WHERE parent_id=? AND name=? LIMIT 1")
    try {
      var _argIndex: Int = 1
      // parentId binds first and name second, matching the order parent_id=? AND name=? in the
      // SQL.
      _stmt.bindLong(_argIndex, parentId)
      _argIndex = 2
      _stmt.bindText(_argIndex, name)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
      val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
      val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
      val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
      val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
      val _result: FolderDB
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpParentId: Long
        _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPath: String
        _tmpPath = _stmt.getText(_columnIndexOfPath)
        val _tmpSize: Long
        _tmpSize = _stmt.getLong(_columnIndexOfSize)
        val _tmpCountObjects: Long
        _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
        val _tmpPermissions: Int
        _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
        val _tmpDateAdded: Long
        _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
        val _tmpDateChanged: Long
        _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
        val _tmpDateSync: Long
        _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
        _result = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
      } else {
        error("The query result was empty, but expected a single row to return a NON-NULL object of type 'code.`data`.database.folder.FolderDB'.")
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Returns every folder, lowest id first; an empty table gives an empty list, not an error.
   */
  public override fun getAll(): List<FolderDB> = performBlocking(__db, true, false, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders ORDER BY id ASC")
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
      val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
      val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
      val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
      val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
      val _result: MutableList<FolderDB> = mutableListOf<FolderDB>()
      // Adds one FolderDB per step until step() returns false after the last row.
      while (_stmt.step()) {
        val _item: FolderDB
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpParentId: Long
        _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPath: String
        _tmpPath = _stmt.getText(_columnIndexOfPath)
        val _tmpSize: Long
        _tmpSize = _stmt.getLong(_columnIndexOfSize)
        val _tmpCountObjects: Long
        _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
        val _tmpPermissions: Int
        _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
        val _tmpDateAdded: Long
        _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
        val _tmpDateChanged: Long
        _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
        val _tmpDateSync: Long
        _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
        _item = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Lists the rows whose parent_id is this id, sorted by name ignoring case, so names b, A, c come
   * back as A, b, c. NOCASE folds only ASCII letters, so other letters keep their raw ordering.
   */
  public override fun getAllFromOneFolderById(id: Long): List<FolderDB> = performBlocking(__db, true, false, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders WHERE parent_id=? ORDER BY name COLLATE NOCASE ASC")
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
      val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
      val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
      val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
      val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
      val _result: MutableList<FolderDB> = mutableListOf<FolderDB>()
      while (_stmt.step()) {
        val _item: FolderDB
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpParentId: Long
        _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPath: String
        _tmpPath = _stmt.getText(_columnIndexOfPath)
        val _tmpSize: Long
        _tmpSize = _stmt.getLong(_columnIndexOfSize)
        val _tmpCountObjects: Long
        _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
        val _tmpPermissions: Int
        _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
        val _tmpDateAdded: Long
        _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
        val _tmpDateChanged: Long
        _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
        val _tmpDateSync: Long
        _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
        _item = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Runs the same child query as getAllFromOneFolderById but returns a Flowable. The query body is
   * kept in _func so RxRoom can run it again on each change.
   */
  public override fun getAllFromOneFolderByIdFlowable(id: Long): Flowable<List<FolderDB>> {
    // Each run prepares, reads and closes its own statement, so repeated emissions share no cursor
    // state.
    val _func: (SQLiteConnection) -> List<FolderDB> = { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders WHERE parent_id=? ORDER BY name COLLATE NOCASE ASC")
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FolderDB> = mutableListOf<FolderDB>()
        while (_stmt.step()) {
          val _item: FolderDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpCountObjects: Long
          _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
    // The table array names folders, so a write to that table, including one from this class,
    // makes the Flowable run _func again and emit a fresh list. false means the query is not
    // wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, arrayOf<String>("folders"), _func)
  }

  /**
   * Same query as the Flowable variant, delivered as LiveData instead of an RxJava stream.
   */
  public override fun getAllFromOneFolderByIdFlowable2(id: Long): LiveData<List<FolderDB>> {
    val _func: (SQLiteConnection) -> List<FolderDB> = { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders WHERE parent_id=? ORDER BY name COLLATE NOCASE ASC")
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
        val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
        val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
        val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
        val _result: MutableList<FolderDB> = mutableListOf<FolderDB>()
        while (_stmt.step()) {
          val _item: FolderDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpParentId: Long
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpCountObjects: Long
          _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
          val _tmpPermissions: Int
          _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          val _tmpDateChanged: Long
          _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
          val _tmpDateSync: Long
          _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
          _item = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
    // createLiveData runs _func again when the folders table is invalidated. The query is tied to
    // observation of the returned LiveData rather than run during this call.
    return __db.invalidationTracker.createLiveData(arrayOf<String>("folders"), false, _func)
  }

  /**
   * Strictly greater than: with time 100, a row added at 100 is left out and one added at 101 is
   * returned. There is no ORDER BY, so the list order is whatever SQLite yields.
   */
  public override fun getAllNewerThanTime(time: Long): List<FolderDB> = performBlocking(__db, true, false, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders WHERE date_added>?")
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, time)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
      val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
      val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
      val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
      val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
      val _result: MutableList<FolderDB> = mutableListOf<FolderDB>()
      while (_stmt.step()) {
        val _item: FolderDB
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpParentId: Long
        _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPath: String
        _tmpPath = _stmt.getText(_columnIndexOfPath)
        val _tmpSize: Long
        _tmpSize = _stmt.getLong(_columnIndexOfSize)
        val _tmpCountObjects: Long
        _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
        val _tmpPermissions: Int
        _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
        val _tmpDateAdded: Long
        _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
        val _tmpDateChanged: Long
        _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
        val _tmpDateSync: Long
        _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
        _item = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * startPath is used as a LIKE pattern exactly as passed, and no wildcard is appended, so a
   * prefix search needs a trailing %. For example, /a/% matches /a/b and /a/b/c but not /a. An
   * underscore in the argument matches any single character, and LIKE ignores ASCII case by
   * default.
   */
  public override fun getAllWithPathStartingFrom(startPath: String): List<FolderDB> = performBlocking(__db, true, false, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM folders WHERE path LIKE ?")
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, startPath)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parent_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
      val _columnIndexOfCountObjects: Int = getColumnIndexOrThrow(_stmt, "count_objects")
      val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
      val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "date_added")
      val _columnIndexOfDateChanged: Int = getColumnIndexOrThrow(_stmt, "date_changed")
      val _columnIndexOfDateSync: Int = getColumnIndexOrThrow(_stmt, "date_sync")
      val _result: MutableList<FolderDB> = mutableListOf<FolderDB>()
      while (_stmt.step()) {
        val _item: FolderDB
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpParentId: Long
        _tmpParentId = _stmt.getLong(_columnIndexOfParentId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPath: String
        _tmpPath = _stmt.getText(_columnIndexOfPath)
        val _tmpSize: Long
        _tmpSize = _stmt.getLong(_columnIndexOfSize)
        val _tmpCountObjects: Long
        _tmpCountObjects = _stmt.getLong(_columnIndexOfCountObjects)
        val _tmpPermissions: Int
        _tmpPermissions = _stmt.getLong(_columnIndexOfPermissions).toInt()
        val _tmpDateAdded: Long
        _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
        val _tmpDateChanged: Long
        _tmpDateChanged = _stmt.getLong(_columnIndexOfDateChanged)
        val _tmpDateSync: Long
        _tmpDateSync = _stmt.getLong(_columnIndexOfDateSync)
        _item = FolderDB(_tmpId,_tmpParentId,_tmpName,_tmpPath,_tmpSize,_tmpCountObjects,_tmpPermissions,_tmpDateAdded,_tmpDateChanged,_tmpDateSync)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Returns how many rows the delete adapter removed: 0 when no row has folder.id.
   */
  public override fun delete(folder: FolderDB): Int = performBlocking(__db, false, true, { _connection ->
      __deleteAdapterOfFolderDB.handle(_connection, folder)
  })

  /**
   * Empties the table in one transaction and returns the number of rows removed, which is 0 for an
   * already empty table.
   */
  public override fun deleteAll(): Int = performBlocking(__db, false, true, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM folders")
    try {
      _stmt.step()
      // Reads the change count of the last statement on this connection. It must come right after
      // step() on the same connection to reflect this DELETE.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  })

  /**
   * Returns the number of rows whose id equals the argument, 0 when none does.
   */
  public override fun deleteById(id: Long): Int = performBlocking(__db, false, true, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM folders WHERE id=?")
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  })

  /**
   * Same pattern rules as getAllWithPathStartingFrom, so both methods select the same rows for the
   * same argument. A path without % removes only rows equal to it, ignoring ASCII case. Returns
   * the count removed.
   */
  public override fun deleteAllWithPathStartingFrom(startPath: String): Int = performBlocking(__db, false, true, {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM folders WHERE path LIKE ?")
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, startPath)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  })

  /**
   * Returns nothing, so a call whose id matches no row gives no sign. A constraint failure throws,
   * and the transaction is rolled back.
   */
  public override fun update(folder: FolderDB): Unit = performBlocking(__db, false, true, { _connection ->
      __updateAdapterOfFolderDB.handle(_connection, folder)
  })

  public companion object {
    // Empty because every FolderDB column is read and written directly as Long, Int or String,
    // with no converter class involved.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
