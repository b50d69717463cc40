/*
 * Stores and reads History entries in the history_wallpaper table of a RoomDatabase. Two adapter
 * fields handle writes: an insert adapter binds all twelve columns into an INSERT OR REPLACE, and
 * a delete adapter binds only history_id. Every method except getAllFlowable runs its work inside
 * performBlocking. Writes get a read-write connection inside a transaction, and reads get a
 * read-only connection without one. Each read prepares its SQL, looks up column indices by name,
 * steps through the rows building one History per row, and closes the statement in a finally
 * block. getAllFlowable runs the same full-table read inside an RxJava Flowable that re-queries
 * whenever the table changes.
 */
package code.data.database.historyWallpaper

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.sqlite.SQLiteStatement
import io.reactivex.Flowable
import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming")
public class HistoryDao_Impl(
  private val __db: RoomDatabase,
) : HistoryDao {
  /**
   * Insert adapter shared by insertCompletable, insertAllCompletable and insert. It pairs the SQL
   * from createQuery with bind, which copies one entity's fields into the placeholders for each
   * row inserted.
   */
  private val __insertAdapterOfHistory: EntityInsertAdapter<History> = object :
    EntityInsertAdapter<History>() {
    // OR REPLACE means a new row that clashes with an existing row on a primary key or unique
    // constraint deletes the old row first. Re-inserting an entity with the same key therefore
    // overwrites it instead of throwing.
    protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `history_wallpaper` (`history_id`,`image_id`,`name`,`ext`,`type`,`size`,`img`,`img_thumb`,`tags`,`time_favourite`,`time_history`,`time_record`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    // Placeholder indices are 1-based and must follow the column order listed in createQuery, so
    // adding or reordering a column means changing both places together. Every field is bound with
    // bindLong or bindText; none is bound as null.
    protected override fun bind(statement: SQLiteStatement, entity: History) {
      statement.bindLong(1, entity.historyId)
      statement.bindLong(2, entity.imageId)
      statement.bindText(3, entity.name)
      statement.bindText(4, entity.ext)
      statement.bindText(5, entity.type)
      statement.bindLong(6, entity.size.toLong())
      statement.bindText(7, entity.img)
      statement.bindText(8, entity.imgThumb)
      statement.bindText(9, entity.tags)
      statement.bindLong(10, entity.timeFavourite)
      statement.bindLong(11, entity.timeHistory)
      statement.bindLong(12, entity.timeRecord)
    }
  }

  /**
   * Delete adapter used by delete and deleteCompletable.
   */
  private val __deleteAdapterOfHistory: EntityDeleteOrUpdateAdapter<History> = object :
    EntityDeleteOrUpdateAdapter<History>() {
    protected override fun createQuery(): String = "DELETE FROM `history_wallpaper` WHERE `history_id` = ?"

    // Only history_id is bound, so the other fields of the passed History play no part in choosing
    // the row. For example, a History with historyId 7 removes the row whose history_id is 7,
    // whatever its name or image fields hold. If no row has that id, nothing is deleted.
    protected override fun bind(statement: SQLiteStatement, entity: History) {
      statement.bindLong(1, entity.historyId)
    }
  }

  /**
   * performBlocking(db, false, true) blocks the calling thread, takes a read-write connection and
   * wraps the block in a transaction. An exception thrown inside rolls the transaction back and
   * propagates to the caller.
   */
  public override fun insertCompletable(history: History) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfHistory.insert(_connection, history)
    }
  }

  /**
   * handle returns the count of rows the DELETE affected, narrowed here to Int. It is 0 when no
   * row carries the entity's history_id.
   */
  public override fun delete(history: History): Int = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfHistory.handle(_connection, history).toInt()
  }

  /**
   * Same delete as delete(), but the affected-row count is discarded.
   */
  public override fun deleteCompletable(history: History) {
    performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfHistory.handle(_connection, history)
    }
  }

  /**
   * The whole list is written inside one transaction, so if any row's insert throws, the rows
   * already inserted by this call are rolled back as well. An empty list writes nothing.
   */
  public override fun insertAllCompletable(histories: List<History>) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfHistory.insert(_connection, histories)
    }
  }

  /**
   * insertAndReturnId returns the rowid SQLite assigned to the inserted row. When OR REPLACE
   * removed an older row, the id returned is that of the new insert.
   */
  public override fun insert(history: History): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfHistory.insertAndReturnId(_connection, history)
  }

  /**
   * Returns every row, newest time_record first. An empty table yields an empty list, not null.
   */
  public override fun getAll(): List<History> {
    val _sql: String = "SELECT * FROM history_wallpaper ORDER BY time_record DESC"
    // performBlocking(db, true, false) asks for a read-only connection and runs without a
    // transaction, since the block only queries.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are resolved by name once, before the row loop, and reused for every row.
        // getColumnIndexOrThrow throws if the result set lacks the column, so renaming a column in
        // the table without changing these strings fails when the query runs.
        val _columnIndexOfHistoryId: Int = getColumnIndexOrThrow(_stmt, "history_id")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "image_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
        val _columnIndexOfImgThumb: Int = getColumnIndexOrThrow(_stmt, "img_thumb")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfTimeFavourite: Int = getColumnIndexOrThrow(_stmt, "time_favourite")
        val _columnIndexOfTimeHistory: Int = getColumnIndexOrThrow(_stmt, "time_history")
        val _columnIndexOfTimeRecord: Int = getColumnIndexOrThrow(_stmt, "time_record")
        val _result: MutableList<History> = mutableListOf<History>()
        // step moves to the next row and returns false once the rows are exhausted. The first call
        // lands on the first row, and a query with no rows never enters the loop.
        while (_stmt.step()) {
          val _item: History
          val _tmpHistoryId: Long
          _tmpHistoryId = _stmt.getLong(_columnIndexOfHistoryId)
          val _tmpImageId: Long
          _tmpImageId = _stmt.getLong(_columnIndexOfImageId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExt: String
          _tmpExt = _stmt.getText(_columnIndexOfExt)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpImg: String
          _tmpImg = _stmt.getText(_columnIndexOfImg)
          val _tmpImgThumb: String
          _tmpImgThumb = _stmt.getText(_columnIndexOfImgThumb)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpTimeFavourite: Long
          _tmpTimeFavourite = _stmt.getLong(_columnIndexOfTimeFavourite)
          val _tmpTimeHistory: Long
          _tmpTimeHistory = _stmt.getLong(_columnIndexOfTimeHistory)
          val _tmpTimeRecord: Long
          _tmpTimeRecord = _stmt.getLong(_columnIndexOfTimeRecord)
          // Every constructor argument comes from the index resolved above. If the statement's
          // column order changes, the mapping still holds because the lookup is by name, not by
          // position.
          _item = History(
            historyId = _tmpHistoryId,
            imageId = _tmpImageId,
            name = _tmpName,
            ext = _tmpExt,
            type = _tmpType,
            size = _tmpSize,
            img = _tmpImg,
            imgThumb = _tmpImgThumb,
            tags = _tmpTags,
            timeFavourite = _tmpTimeFavourite,
            timeHistory = _tmpTimeHistory,
            timeRecord = _tmpTimeRecord,
          )
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement whether mapping finishes or throws. It runs
        // before the performBlocking block returns.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of favourites, newest time_record first.
   */
  public override fun getAllFavorite(
    offset: Int,
    pageSize: Int,
  ): List<History> {
    // Rows with time_favourite equal to 0 are excluded. A NULL time_favourite is excluded too,
    // because NULL != 0 is not true in SQL.
    val _sql: String =
      "SELECT * FROM history_wallpaper WHERE time_favourite != 0 ORDER BY time_record DESC LIMIT ? OFFSET ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // LIMIT is the first placeholder in the SQL, so pageSize goes to index 1 and offset to
        // index 2, the reverse of the parameter order. For example, offset 50 and pageSize 50 skip
        // 50 rows and return at most the next 50, the 51st to 100th by time_record.
        _stmt.bindLong(_argIndex, pageSize.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfHistoryId: Int = getColumnIndexOrThrow(_stmt, "history_id")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "image_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
        val _columnIndexOfImgThumb: Int = getColumnIndexOrThrow(_stmt, "img_thumb")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfTimeFavourite: Int = getColumnIndexOrThrow(_stmt, "time_favourite")
        val _columnIndexOfTimeHistory: Int = getColumnIndexOrThrow(_stmt, "time_history")
        val _columnIndexOfTimeRecord: Int = getColumnIndexOrThrow(_stmt, "time_record")
        val _result: MutableList<History> = mutableListOf<History>()
        while (_stmt.step()) {
          val _item: History
          val _tmpHistoryId: Long
          _tmpHistoryId = _stmt.getLong(_columnIndexOfHistoryId)
          val _tmpImageId: Long
          _tmpImageId = _stmt.getLong(_columnIndexOfImageId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExt: String
          _tmpExt = _stmt.getText(_columnIndexOfExt)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpImg: String
          _tmpImg = _stmt.getText(_columnIndexOfImg)
          val _tmpImgThumb: String
          _tmpImgThumb = _stmt.getText(_columnIndexOfImgThumb)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpTimeFavourite: Long
          _tmpTimeFavourite = _stmt.getLong(_columnIndexOfTimeFavourite)
          val _tmpTimeHistory: Long
          _tmpTimeHistory = _stmt.getLong(_columnIndexOfTimeHistory)
          val _tmpTimeRecord: Long
          _tmpTimeRecord = _stmt.getLong(_columnIndexOfTimeRecord)
          _item = History(
            historyId = _tmpHistoryId,
            imageId = _tmpImageId,
            name = _tmpName,
            ext = _tmpExt,
            type = _tmpType,
            size = _tmpSize,
            img = _tmpImg,
            imgThumb = _tmpImgThumb,
            tags = _tmpTags,
            timeFavourite = _tmpTimeFavourite,
            timeHistory = _tmpTimeHistory,
            timeRecord = _tmpTimeRecord,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unpaged form of getAllHistoryPaging.
   */
  public override fun getAllHistory(): List<History> {
    // The filter is on time_history, independent of time_favourite. A row with both nonzero
    // appears here and in getAllFavorite.
    val _sql: String = "SELECT * FROM history_wallpaper WHERE time_history != 0 ORDER BY time_record DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHistoryId: Int = getColumnIndexOrThrow(_stmt, "history_id")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "image_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
        val _columnIndexOfImgThumb: Int = getColumnIndexOrThrow(_stmt, "img_thumb")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfTimeFavourite: Int = getColumnIndexOrThrow(_stmt, "time_favourite")
        val _columnIndexOfTimeHistory: Int = getColumnIndexOrThrow(_stmt, "time_history")
        val _columnIndexOfTimeRecord: Int = getColumnIndexOrThrow(_stmt, "time_record")
        val _result: MutableList<History> = mutableListOf<History>()
        while (_stmt.step()) {
          val _item: History
          val _tmpHistoryId: Long
          _tmpHistoryId = _stmt.getLong(_columnIndexOfHistoryId)
          val _tmpImageId: Long
          _tmpImageId = _stmt.getLong(_columnIndexOfImageId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExt: String
          _tmpExt = _stmt.getText(_columnIndexOfExt)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpImg: String
          _tmpImg = _stmt.getText(_columnIndexOfImg)
          val _tmpImgThumb: String
          _tmpImgThumb = _stmt.getText(_columnIndexOfImgThumb)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpTimeFavourite: Long
          _tmpTimeFavourite = _stmt.getLong(_columnIndexOfTimeFavourite)
          val _tmpTimeHistory: Long
          _tmpTimeHistory = _stmt.getLong(_columnIndexOfTimeHistory)
          val _tmpTimeRecord: Long
          _tmpTimeRecord = _stmt.getLong(_columnIndexOfTimeRecord)
          _item = History(
            historyId = _tmpHistoryId,
            imageId = _tmpImageId,
            name = _tmpName,
            ext = _tmpExt,
            type = _tmpType,
            size = _tmpSize,
            img = _tmpImg,
            imgThumb = _tmpImgThumb,
            tags = _tmpTags,
            timeFavourite = _tmpTimeFavourite,
            timeHistory = _tmpTimeHistory,
            timeRecord = _tmpTimeRecord,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of history rows, using the same ordering and filter as getAllHistory.
   */
  public override fun getAllHistoryPaging(
    offset: Int,
    pageSize: Int,
  ): List<History> {
    val _sql: String =
      "SELECT * FROM history_wallpaper WHERE time_history != 0 ORDER BY time_record DESC LIMIT ? OFFSET ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // As in getAllFavorite, pageSize fills LIMIT at index 1 and offset fills OFFSET at index
        // 2. For example, offset 400 and pageSize 200 return at most the 401st to 600th matching
        // rows.
        _stmt.bindLong(_argIndex, pageSize.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfHistoryId: Int = getColumnIndexOrThrow(_stmt, "history_id")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "image_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
        val _columnIndexOfImgThumb: Int = getColumnIndexOrThrow(_stmt, "img_thumb")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfTimeFavourite: Int = getColumnIndexOrThrow(_stmt, "time_favourite")
        val _columnIndexOfTimeHistory: Int = getColumnIndexOrThrow(_stmt, "time_history")
        val _columnIndexOfTimeRecord: Int = getColumnIndexOrThrow(_stmt, "time_record")
        val _result: MutableList<History> = mutableListOf<History>()
        while (_stmt.step()) {
          val _item: History
          val _tmpHistoryId: Long
          _tmpHistoryId = _stmt.getLong(_columnIndexOfHistoryId)
          val _tmpImageId: Long
          _tmpImageId = _stmt.getLong(_columnIndexOfImageId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExt: String
          _tmpExt = _stmt.getText(_columnIndexOfExt)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpImg: String
          _tmpImg = _stmt.getText(_columnIndexOfImg)
          val _tmpImgThumb: String
          _tmpImgThumb = _stmt.getText(_columnIndexOfImgThumb)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpTimeFavourite: Long
          _tmpTimeFavourite = _stmt.getLong(_columnIndexOfTimeFavourite)
          val _tmpTimeHistory: Long
          _tmpTimeHistory = _stmt.getLong(_columnIndexOfTimeHistory)
          val _tmpTimeRecord: Long
          _tmpTimeRecord = _stmt.getLong(_columnIndexOfTimeRecord)
          _item = History(
            historyId = _tmpHistoryId,
            imageId = _tmpImageId,
            name = _tmpName,
            ext = _tmpExt,
            type = _tmpType,
            size = _tmpSize,
            img = _tmpImg,
            imgThumb = _tmpImgThumb,
            tags = _tmpTags,
            timeFavourite = _tmpTimeFavourite,
            timeHistory = _tmpTimeHistory,
            timeRecord = _tmpTimeRecord,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query as getAll, but delivered as a stream instead of a single blocking call.
   */
  public override fun getAllFlowable(): Flowable<List<History>> {
    val _sql: String = "SELECT * FROM history_wallpaper ORDER BY time_record DESC"
    // RxRoom.createFlowable watches the listed table and runs the lambda on subscription and again
    // after each change to history_wallpaper, emitting a fresh full list each time. The false
    // argument runs each query outside a transaction.
    return RxRoom.createFlowable(__db, false, arrayOf("history_wallpaper")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHistoryId: Int = getColumnIndexOrThrow(_stmt, "history_id")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "image_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
        val _columnIndexOfImgThumb: Int = getColumnIndexOrThrow(_stmt, "img_thumb")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfTimeFavourite: Int = getColumnIndexOrThrow(_stmt, "time_favourite")
        val _columnIndexOfTimeHistory: Int = getColumnIndexOrThrow(_stmt, "time_history")
        val _columnIndexOfTimeRecord: Int = getColumnIndexOrThrow(_stmt, "time_record")
        val _result: MutableList<History> = mutableListOf<History>()
        while (_stmt.step()) {
          val _item: History
          val _tmpHistoryId: Long
          _tmpHistoryId = _stmt.getLong(_columnIndexOfHistoryId)
          val _tmpImageId: Long
          _tmpImageId = _stmt.getLong(_columnIndexOfImageId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExt: String
          _tmpExt = _stmt.getText(_columnIndexOfExt)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpImg: String
          _tmpImg = _stmt.getText(_columnIndexOfImg)
          val _tmpImgThumb: String
          _tmpImgThumb = _stmt.getText(_columnIndexOfImgThumb)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpTimeFavourite: Long
          _tmpTimeFavourite = _stmt.getLong(_columnIndexOfTimeFavourite)
          val _tmpTimeHistory: Long
          _tmpTimeHistory = _stmt.getLong(_columnIndexOfTimeHistory)
          val _tmpTimeRecord: Long
          _tmpTimeRecord = _stmt.getLong(_columnIndexOfTimeRecord)
          _item = History(
            historyId = _tmpHistoryId,
            imageId = _tmpImageId,
            name = _tmpName,
            ext = _tmpExt,
            type = _tmpType,
            size = _tmpSize,
            img = _tmpImg,
            imgThumb = _tmpImgThumb,
            tags = _tmpTags,
            timeFavourite = _tmpTimeFavourite,
            timeHistory = _tmpTimeHistory,
            timeRecord = _tmpTimeRecord,
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Each re-run prepares and closes its own statement, so none is held open between
        // emissions.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rows matching imageId, in no specified order, or an empty list when none match.
   */
  public override fun getRowById(imageId: Long): List<History> {
    // LIKE compares the text forms of both sides. A bound integer contains no % or _ wildcard, so
    // it only matches rows whose image_id text equals the number: 42 matches 42 but not 420.
    val _sql: String = "SELECT * FROM history_wallpaper WHERE image_id LIKE ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, imageId)
        val _columnIndexOfHistoryId: Int = getColumnIndexOrThrow(_stmt, "history_id")
        val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "image_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfExt: Int = getColumnIndexOrThrow(_stmt, "ext")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
        val _columnIndexOfImgThumb: Int = getColumnIndexOrThrow(_stmt, "img_thumb")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfTimeFavourite: Int = getColumnIndexOrThrow(_stmt, "time_favourite")
        val _columnIndexOfTimeHistory: Int = getColumnIndexOrThrow(_stmt, "time_history")
        val _columnIndexOfTimeRecord: Int = getColumnIndexOrThrow(_stmt, "time_record")
        val _result: MutableList<History> = mutableListOf<History>()
        while (_stmt.step()) {
          val _item: History
          val _tmpHistoryId: Long
          _tmpHistoryId = _stmt.getLong(_columnIndexOfHistoryId)
          val _tmpImageId: Long
          _tmpImageId = _stmt.getLong(_columnIndexOfImageId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpExt: String
          _tmpExt = _stmt.getText(_columnIndexOfExt)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSize: Long
          _tmpSize = _stmt.getLong(_columnIndexOfSize)
          val _tmpImg: String
          _tmpImg = _stmt.getText(_columnIndexOfImg)
          val _tmpImgThumb: String
          _tmpImgThumb = _stmt.getText(_columnIndexOfImgThumb)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpTimeFavourite: Long
          _tmpTimeFavourite = _stmt.getLong(_columnIndexOfTimeFavourite)
          val _tmpTimeHistory: Long
          _tmpTimeHistory = _stmt.getLong(_columnIndexOfTimeHistory)
          val _tmpTimeRecord: Long
          _tmpTimeRecord = _stmt.getLong(_columnIndexOfTimeRecord)
          _item = History(
            historyId = _tmpHistoryId,
            imageId = _tmpImageId,
            name = _tmpName,
            ext = _tmpExt,
            type = _tmpType,
            size = _tmpSize,
            img = _tmpImg,
            imgThumb = _tmpImgThumb,
            tags = _tmpTags,
            timeFavourite = _tmpTimeFavourite,
            timeHistory = _tmpTimeHistory,
            timeRecord = _tmpTimeRecord,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports that this DAO needs no type converters, since every column is read and written with
     * plain long and text calls.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
