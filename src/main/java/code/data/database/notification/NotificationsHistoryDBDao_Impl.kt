/*
 * Stores, reads and deletes notification-history rows in the notifications_history table through
 * the RoomDatabase passed to the constructor. Writes go through two statement adapters built once
 * in init, or through one-off DELETE statements, and every write runs via performBlocking in a
 * read-write transaction. Reads prepare a SELECT, look up column indices by name, step through the
 * rows and rebuild NotificationsHistoryDB objects in the same eleven-field order that the insert
 * adapter binds them. Two reads return RxJava Observables that Room re-runs whenever the
 * notifications_history table changes.
 */
package code.data.database.notification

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

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class NotificationsHistoryDBDao_Impl public constructor(__db: RoomDatabase) :
    NotificationsHistoryDBDao {
  /**
   * Every method gets its connection from this database inside performBlocking or RxRoom, and no
   * connection is kept between calls.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insert and insertAll, and binds all eleven columns of one entity per row.
   */
  private val __insertAdapterOfNotificationsHistoryDB: EntityInsertAdapter<NotificationsHistoryDB>

  /**
   * Used by delete and matches rows on id only, so the other fields of the passed entity have no
   * effect.
   */
  private val __deleteAdapterOfNotificationsHistoryDB: EntityDeleteOrUpdateAdapter<NotificationsHistoryDB>

  init {
    this.__db = __db
    this.__insertAdapterOfNotificationsHistoryDB = object :
        EntityInsertAdapter<NotificationsHistoryDB>() {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 is not written with key 0.
      // OR REPLACE makes an entity whose id already exists overwrite that row instead of failing.
      // Example: id 0 is stored with NULL in the id slot, while id 7 replaces row 7 if that row is
      // present.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notifications_history` (`id`,`post_time`,`package_name`,`title`,`text`,`text_big`,`text_info`,`text_sub`,`text_summary`,`notification_id`,`notification_key`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Binding positions 1 to 11 must follow the column list in createQuery. Reordering either
      // side stores values in the wrong columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationsHistoryDB) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.postTime)
        statement.bindText(3, entity.packageName)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.text)
        statement.bindText(6, entity.textBig)
        statement.bindText(7, entity.textInfo)
        statement.bindText(8, entity.textSub)
        statement.bindText(9, entity.textSummary)
        // notificationId is an Int widened to Long for storage, and the read paths narrow it back
        // with toInt.
        statement.bindLong(10, entity.notificationId.toLong())
        statement.bindText(11, entity.notificationKey)
      }
    }
    this.__deleteAdapterOfNotificationsHistoryDB = object :
        EntityDeleteOrUpdateAdapter<NotificationsHistoryDB>() {
      protected override fun createQuery(): String =
          "DELETE FROM `notifications_history` WHERE `id` = ?"

      // Only id is bound, matching the single placeholder of the DELETE.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationsHistoryDB) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * Returns the row id of the inserted or replacing row, read back inside the same write
   * transaction.
   */
  public override fun insert(notification: NotificationsHistoryDB): Long = performBlocking(__db, false,
      true) { _connection ->
    return@performBlocking __insertAdapterOfNotificationsHistoryDB.insertAndReturnId(_connection, notification)
  }

  /**
   * All entities are inserted in one transaction, so an exception partway ends the batch without
   * committing it. The returned list holds one id per entity in input order, and an empty input
   * yields an empty list.
   */
  public override fun insertAll(notifications: List<NotificationsHistoryDB>): List<Long> =
      performBlocking(__db, false, true) { _connection ->
    return@performBlocking __insertAdapterOfNotificationsHistoryDB.insertAndReturnIdsList(_connection,
        notifications)
  }

  /**
   * Returns the number of rows removed, which is 0 when no row has the entity's id. The counter
   * adds up the adapter's count for the handled entity.
   */
  public override fun delete(notification: NotificationsHistoryDB): Int = performBlocking(__db, false,
      true) { _connection ->
    var _result: Int = 0
    _result += __deleteAdapterOfNotificationsHistoryDB.handle(_connection, notification)
    return@performBlocking _result
  }

  /**
   * Runs as read-only and outside a transaction, and returns every row newest first by post_time.
   * An empty table gives an empty list.
   */
  public override fun getAll(): List<NotificationsHistoryDB> {
    val _sql: String = "SELECT * FROM notifications_history ORDER BY post_time DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once per query, so the loop does not depend on the column
        // order of SELECT *. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPostTime: Int = getColumnIndexOrThrow(_stmt, "post_time")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTextBig: Int = getColumnIndexOrThrow(_stmt, "text_big")
        val _columnIndexOfTextInfo: Int = getColumnIndexOrThrow(_stmt, "text_info")
        val _columnIndexOfTextSub: Int = getColumnIndexOrThrow(_stmt, "text_sub")
        val _columnIndexOfTextSummary: Int = getColumnIndexOrThrow(_stmt, "text_summary")
        val _columnIndexOfNotificationId: Int = getColumnIndexOrThrow(_stmt, "notification_id")
        val _columnIndexOfNotificationKey: Int = getColumnIndexOrThrow(_stmt, "notification_key")
        val _result: MutableList<NotificationsHistoryDB> = mutableListOf()
        // step returns false once the rows run out, which ends the loop. Each true step exposes
        // one row to the getters below.
        while (_stmt.step()) {
          val _item: NotificationsHistoryDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPostTime: Long
          _tmpPostTime = _stmt.getLong(_columnIndexOfPostTime)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTextBig: String
          _tmpTextBig = _stmt.getText(_columnIndexOfTextBig)
          val _tmpTextInfo: String
          _tmpTextInfo = _stmt.getText(_columnIndexOfTextInfo)
          val _tmpTextSub: String
          _tmpTextSub = _stmt.getText(_columnIndexOfTextSub)
          val _tmpTextSummary: String
          _tmpTextSummary = _stmt.getText(_columnIndexOfTextSummary)
          val _tmpNotificationId: Int
          // The value is stored as a 64-bit integer and narrowed to Int, the reverse of the
          // widening in the insert adapter.
          _tmpNotificationId = _stmt.getLong(_columnIndexOfNotificationId).toInt()
          val _tmpNotificationKey: String
          _tmpNotificationKey = _stmt.getText(_columnIndexOfNotificationKey)
          _item =
              NotificationsHistoryDB(_tmpId,_tmpPostTime,_tmpPackageName,_tmpTitle,_tmpText,_tmpTextBig,_tmpTextInfo,_tmpTextSub,_tmpTextSummary,_tmpNotificationId,_tmpNotificationKey)
          _result.add(_item)
        }
        return@performBlocking _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a getter
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query and row mapping as getAll, but returns an Observable. It runs the query on
   * subscription and again each time Room reports a change to notifications_history, emitting a
   * new list each time.
   */
  public override fun getAllAndSubscribeToUpdate(): Observable<List<NotificationsHistoryDB>> {
    val _sql: String = "SELECT * FROM notifications_history ORDER BY post_time DESC"
    // The false argument runs the query outside a transaction. The array lists the tables whose
    // changes trigger a re-query, so a query that read another table would also need that table
    // listed here.
    return RxRoom.createObservable(__db, false, arrayOf<String>("notifications_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPostTime: Int = getColumnIndexOrThrow(_stmt, "post_time")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTextBig: Int = getColumnIndexOrThrow(_stmt, "text_big")
        val _columnIndexOfTextInfo: Int = getColumnIndexOrThrow(_stmt, "text_info")
        val _columnIndexOfTextSub: Int = getColumnIndexOrThrow(_stmt, "text_sub")
        val _columnIndexOfTextSummary: Int = getColumnIndexOrThrow(_stmt, "text_summary")
        val _columnIndexOfNotificationId: Int = getColumnIndexOrThrow(_stmt, "notification_id")
        val _columnIndexOfNotificationKey: Int = getColumnIndexOrThrow(_stmt, "notification_key")
        val _result: MutableList<NotificationsHistoryDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: NotificationsHistoryDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPostTime: Long
          _tmpPostTime = _stmt.getLong(_columnIndexOfPostTime)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTextBig: String
          _tmpTextBig = _stmt.getText(_columnIndexOfTextBig)
          val _tmpTextInfo: String
          _tmpTextInfo = _stmt.getText(_columnIndexOfTextInfo)
          val _tmpTextSub: String
          _tmpTextSub = _stmt.getText(_columnIndexOfTextSub)
          val _tmpTextSummary: String
          _tmpTextSummary = _stmt.getText(_columnIndexOfTextSummary)
          val _tmpNotificationId: Int
          _tmpNotificationId = _stmt.getLong(_columnIndexOfNotificationId).toInt()
          val _tmpNotificationKey: String
          _tmpNotificationKey = _stmt.getText(_columnIndexOfNotificationKey)
          _item =
              NotificationsHistoryDB(_tmpId,_tmpPostTime,_tmpPackageName,_tmpTitle,_tmpText,_tmpTextBig,_tmpTextInfo,_tmpTextSub,_tmpTextSummary,_tmpNotificationId,_tmpNotificationKey)
          _result.add(_item)
        }
        return@createObservable _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every stored posting of one notification, identified by package name and notification
   * id, newest first. No match gives an empty list.
   */
  public override fun getAllByPackageAndId(packageName: String, notificationId: Int):
      List<NotificationsHistoryDB> {
    val _sql: String =
        "SELECT * FROM notifications_history WHERE package_name=? AND notification_id=? ORDER BY post_time DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are 1-based: 1 is package_name and 2 is notification_id, in the order they
        // appear in the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        _argIndex = 2
        // The Int id is widened to Long so it compares against the stored 64-bit value.
        _stmt.bindLong(_argIndex, notificationId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPostTime: Int = getColumnIndexOrThrow(_stmt, "post_time")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTextBig: Int = getColumnIndexOrThrow(_stmt, "text_big")
        val _columnIndexOfTextInfo: Int = getColumnIndexOrThrow(_stmt, "text_info")
        val _columnIndexOfTextSub: Int = getColumnIndexOrThrow(_stmt, "text_sub")
        val _columnIndexOfTextSummary: Int = getColumnIndexOrThrow(_stmt, "text_summary")
        val _columnIndexOfNotificationId: Int = getColumnIndexOrThrow(_stmt, "notification_id")
        val _columnIndexOfNotificationKey: Int = getColumnIndexOrThrow(_stmt, "notification_key")
        val _result: MutableList<NotificationsHistoryDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: NotificationsHistoryDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPostTime: Long
          _tmpPostTime = _stmt.getLong(_columnIndexOfPostTime)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTextBig: String
          _tmpTextBig = _stmt.getText(_columnIndexOfTextBig)
          val _tmpTextInfo: String
          _tmpTextInfo = _stmt.getText(_columnIndexOfTextInfo)
          val _tmpTextSub: String
          _tmpTextSub = _stmt.getText(_columnIndexOfTextSub)
          val _tmpTextSummary: String
          _tmpTextSummary = _stmt.getText(_columnIndexOfTextSummary)
          val _tmpNotificationId: Int
          _tmpNotificationId = _stmt.getLong(_columnIndexOfNotificationId).toInt()
          val _tmpNotificationKey: String
          _tmpNotificationKey = _stmt.getText(_columnIndexOfNotificationKey)
          _item =
              NotificationsHistoryDB(_tmpId,_tmpPostTime,_tmpPackageName,_tmpTitle,_tmpText,_tmpTextBig,_tmpTextInfo,_tmpTextSub,_tmpTextSummary,_tmpNotificationId,_tmpNotificationKey)
          _result.add(_item)
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like getAllAndSubscribeToUpdate but is filtered to one package. It re-queries on any
   * change to notifications_history, including changes to rows of other packages, so an emission
   * can repeat the previous list.
   */
  public override fun getAllByPackageAndSubscribeToUpdate(packageName: String):
      Observable<List<NotificationsHistoryDB>> {
    val _sql: String =
        "SELECT * FROM notifications_history WHERE package_name=? ORDER BY post_time DESC"
    return RxRoom.createObservable(__db, false, arrayOf<String>("notifications_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPostTime: Int = getColumnIndexOrThrow(_stmt, "post_time")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTextBig: Int = getColumnIndexOrThrow(_stmt, "text_big")
        val _columnIndexOfTextInfo: Int = getColumnIndexOrThrow(_stmt, "text_info")
        val _columnIndexOfTextSub: Int = getColumnIndexOrThrow(_stmt, "text_sub")
        val _columnIndexOfTextSummary: Int = getColumnIndexOrThrow(_stmt, "text_summary")
        val _columnIndexOfNotificationId: Int = getColumnIndexOrThrow(_stmt, "notification_id")
        val _columnIndexOfNotificationKey: Int = getColumnIndexOrThrow(_stmt, "notification_key")
        val _result: MutableList<NotificationsHistoryDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: NotificationsHistoryDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPostTime: Long
          _tmpPostTime = _stmt.getLong(_columnIndexOfPostTime)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTextBig: String
          _tmpTextBig = _stmt.getText(_columnIndexOfTextBig)
          val _tmpTextInfo: String
          _tmpTextInfo = _stmt.getText(_columnIndexOfTextInfo)
          val _tmpTextSub: String
          _tmpTextSub = _stmt.getText(_columnIndexOfTextSub)
          val _tmpTextSummary: String
          _tmpTextSummary = _stmt.getText(_columnIndexOfTextSummary)
          val _tmpNotificationId: Int
          _tmpNotificationId = _stmt.getLong(_columnIndexOfNotificationId).toInt()
          val _tmpNotificationKey: String
          _tmpNotificationKey = _stmt.getText(_columnIndexOfNotificationKey)
          _item =
              NotificationsHistoryDB(_tmpId,_tmpPostTime,_tmpPackageName,_tmpTitle,_tmpText,_tmpTextBig,_tmpTextInfo,_tmpTextSub,_tmpTextSummary,_tmpNotificationId,_tmpNotificationKey)
          _result.add(_item)
        }
        return@createObservable _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one write transaction and returns how many were removed, 0 for an empty
   * table.
   */
  public override fun deleteAll(): Int {
    val _sql: String = "DELETE FROM notifications_history"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE yields no rows, so a single step runs it to completion.
        _stmt.step()
        // The count is read on the same connection right after the step, so it refers to this
        // DELETE rather than an earlier statement.
        return@performBlocking getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by raw id without needing an entity, and returns 0 when the id is absent.
   */
  public override fun deleteById(id: Long): Int {
    val _sql: String = "DELETE FROM notifications_history WHERE id=?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        return@performBlocking getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all history rows of one package and returns the count, for example 3 when that package
   * had three stored notifications.
   */
  public override fun deleteByPackageName(packageName: String): Int {
    val _sql: String = "DELETE FROM notifications_history WHERE package_name=?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        _stmt.step()
        return@performBlocking getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns at most limit rows, newest by post_time first. Example: with 10 rows and a limit of 3,
   * the three latest postings come back, and a limit of 0 returns an empty list.
   */
  public override fun getAllWithLimit(limit: Int): List<NotificationsHistoryDB> {
    val _sql: String = "SELECT * FROM notifications_history ORDER BY post_time DESC LIMIT ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite treats a negative LIMIT as no limit, so a negative argument returns every row.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPostTime: Int = getColumnIndexOrThrow(_stmt, "post_time")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTextBig: Int = getColumnIndexOrThrow(_stmt, "text_big")
        val _columnIndexOfTextInfo: Int = getColumnIndexOrThrow(_stmt, "text_info")
        val _columnIndexOfTextSub: Int = getColumnIndexOrThrow(_stmt, "text_sub")
        val _columnIndexOfTextSummary: Int = getColumnIndexOrThrow(_stmt, "text_summary")
        val _columnIndexOfNotificationId: Int = getColumnIndexOrThrow(_stmt, "notification_id")
        val _columnIndexOfNotificationKey: Int = getColumnIndexOrThrow(_stmt, "notification_key")
        val _result: MutableList<NotificationsHistoryDB> = mutableListOf()
        while (_stmt.step()) {
          val _item: NotificationsHistoryDB
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPostTime: Long
          _tmpPostTime = _stmt.getLong(_columnIndexOfPostTime)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTextBig: String
          _tmpTextBig = _stmt.getText(_columnIndexOfTextBig)
          val _tmpTextInfo: String
          _tmpTextInfo = _stmt.getText(_columnIndexOfTextInfo)
          val _tmpTextSub: String
          _tmpTextSub = _stmt.getText(_columnIndexOfTextSub)
          val _tmpTextSummary: String
          _tmpTextSummary = _stmt.getText(_columnIndexOfTextSummary)
          val _tmpNotificationId: Int
          _tmpNotificationId = _stmt.getLong(_columnIndexOfNotificationId).toInt()
          val _tmpNotificationKey: String
          _tmpNotificationKey = _stmt.getText(_columnIndexOfNotificationKey)
          _item =
              NotificationsHistoryDB(_tmpId,_tmpPostTime,_tmpPackageName,_tmpTitle,_tmpText,_tmpTextBig,_tmpTextInfo,_tmpTextSub,_tmpTextSummary,_tmpNotificationId,_tmpNotificationKey)
          _result.add(_item)
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no type converters, because every mapped field is a Long, Int or String that the
   * statement binders handle directly.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
