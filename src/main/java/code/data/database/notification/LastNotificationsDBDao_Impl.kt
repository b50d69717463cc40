/*
 * Implements the notification DAO on a RoomDatabase with raw SQLite statements. Writes go through
 * a reusable insert adapter, reads step through the result row by row and rebuild one
 * LastNotificationsDB per row, and deletes return the changed-row count. Each blocking call runs
 * inside performBlocking, which reads call read-only without a transaction and writes call
 * writable inside a transaction. The streaming read hands the same row mapping to RxRoom so it is
 * run again whenever last_notifications changes. The column order in the insert SQL must match
 * bind indexes 1 to 11.
 */
package code.data.database.notification

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import io.reactivex.Observable
import kotlin.reflect.KClass

/**
 * Receives the database once and keeps it for every call; the insert adapter is built once in init
 * and reused by each insert.
 */
@Suppress("unchecked_cast")
public class LastNotificationsDBDao_Impl(
    __db: RoomDatabase,
) : LastNotificationsDBDao {
    /**
     * Passed to performBlocking and RxRoom on every call, which obtain their connections from it.
     */
    private val __db: RoomDatabase

    /**
     * Holds the insert SQL and the binding of entity fields, so insert does not rebuild them per
     * call.
     */
    private val __insertAdapterOfLastNotificationsDB: EntityInsertAdapter<LastNotificationsDB>

    init {
        this.__db = __db
        this.__insertAdapterOfLastNotificationsDB = object : EntityInsertAdapter<LastNotificationsDB>() {
            // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh row id; for
            // example an entity with id 0 becomes a new row, while one with id 7 replaces any
            // existing row 7 because of OR REPLACE.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `last_notifications` (`id`,`post_time`,`package_name`,`title`,`text`,`text_big`,`text_info`,`text_sub`,`text_summary`,`notification_id`,`notification_key`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: LastNotificationsDB,
            ) {
                // Placeholder numbers follow the column list in the SQL above, starting at 1;
                // reordering one without the other would store values in the wrong columns.
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.postTime)
                statement.bindText(3, entity.packageName)
                statement.bindText(4, entity.title)
                statement.bindText(5, entity.text)
                statement.bindText(6, entity.textBig)
                statement.bindText(7, entity.textInfo)
                statement.bindText(8, entity.textSub)
                statement.bindText(9, entity.textSummary)
                // notificationId is an Int but is bound as a Long; reads narrow it back with
                // toInt.
                statement.bindLong(10, entity.notificationId.toLong())
                statement.bindText(11, entity.notificationKey)
            }
        }
    }

    /**
     * Runs writable inside a transaction and returns the row id SQLite assigned or reused, so a
     * caller inserting id 0 learns the new id.
     */
    public override fun insert(notification: LastNotificationsDB): Long = performBlocking(__db, false, true) { _connection: SQLiteConnection ->
        return@performBlocking __insertAdapterOfLastNotificationsDB.insertAndReturnId(_connection, notification)
    }

    public override fun getAllAndSubscribeToUpdate(): Observable<List<LastNotificationsDB>> {
        // Runs once per emission: RxRoom calls it for the first value and again after each change
        // to last_notifications, and every run builds a fresh list.
        val _streamFunction = { _connection: SQLiteConnection ->
            val _sql: String = "SELECT * FROM last_notifications ORDER BY post_time DESC"
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                // Column positions are looked up by name, so the mapping does not depend on the
                // column order of SELECT *; a missing column throws.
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
                val _result: MutableList<LastNotificationsDB> = mutableListOf()
                // step advances one row per call and returns false after the last, so an empty
                // table yields an empty list.
                while (_stmt.step()) {
                    val _item: LastNotificationsDB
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
                    // Arguments are positional and must follow the constructor order of
                    // LastNotificationsDB.
                    _item = LastNotificationsDB(_tmpId,_tmpPostTime,_tmpPackageName,_tmpTitle,_tmpText,_tmpTextBig,_tmpTextInfo,_tmpTextSub,_tmpTextSummary,_tmpNotificationId,_tmpNotificationKey)
                    _result.add(_item)
                }
                _result
            }
        }
        // false marks the query as not run in a transaction; the array names the tables whose
        // changes trigger a new query.
        return RxRoom.createObservable(__db, false, arrayOf("last_notifications"), _streamFunction)
    }

    /**
     * Same mapping as the streaming read, but run once, read-only and outside a transaction,
     * blocking the calling thread.
     */
    public override fun getAll(): MutableList<LastNotificationsDB> {
        val _sql: String = "SELECT * FROM last_notifications ORDER BY post_time DESC"
        return performBlocking(__db, true, false) { _connection: SQLiteConnection ->
            _connection.prepare(_sql).use { _stmt ->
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
                val _result: MutableList<LastNotificationsDB> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LastNotificationsDB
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
                    _item = LastNotificationsDB(_tmpId,_tmpPostTime,_tmpPackageName,_tmpTitle,_tmpText,_tmpTextBig,_tmpTextInfo,_tmpTextSub,_tmpTextSummary,_tmpNotificationId,_tmpNotificationKey)
                    _result.add(_item)
                }
                _result
            }
        }
    }

    public override fun deleteAll(): Int {
        val _sql: String = "DELETE FROM last_notifications"
        return performBlocking(__db, false, true) { _connection: SQLiteConnection ->
            _connection.prepare(_sql).use { _stmt ->
                _stmt.step()
                // Reads how many rows the DELETE just removed, e.g. 3 after clearing a table of
                // three rows, 0 when it was already empty.
                getTotalChangedRows(_connection)
            }
        }
    }

    public override fun deleteById(id: Long): Int {
        val _sql: String = "DELETE FROM last_notifications WHERE id=?"
        return performBlocking(__db, false, true) { _connection: SQLiteConnection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                // id is the primary key, so the result is 1 when the row exists and 0 otherwise.
                _stmt.bindLong(_argIndex, id)
                _stmt.step()
                getTotalChangedRows(_connection)
            }
        }
    }

    public companion object {
        /**
         * Every column maps to Long, Int or String, so no type converters are required.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
