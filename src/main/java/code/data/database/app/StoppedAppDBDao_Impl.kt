/*
 * Runs every stopped_apps read and write through Room's performBlocking, which hands each block a
 * connection from the RoomDatabase held in __db. Writes pass isReadOnly false and inTransaction
 * true, so each insert or delete commits or rolls back as a whole; getAll passes the opposite
 * flags and only reads. Single-row insert and delete go through the two adapters built once in
 * init. The bulk deletes and the select prepare their own SQLiteStatement and close it in a
 * finally block, so a statement never outlives its connection block, even when a step throws.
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

internal class StoppedAppDBDao_Impl(
    __db: RoomDatabase,
) : StoppedAppDBDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfStoppedAppDB: EntityInsertAdapter<StoppedAppDB>

    private val __deleteAdapterOfStoppedAppDB: EntityDeleteOrUpdateAdapter<StoppedAppDB>

    init {
        this.__db = __db
        this.__insertAdapterOfStoppedAppDB = StoppedAppDBInsertAdapter()
        this.__deleteAdapterOfStoppedAppDB = StoppedAppDBDeleteAdapter()
    }

    /**
     * Returns the rowid SQLite reports for the written row; with the adapter's INSERT OR REPLACE
     * this is the id of the new or replaced row.
     */
    override fun insert(app: StoppedAppDB): Long {
        val _result: Long =
            performBlocking(
                __db,
                false,
                true,
            ) { _connection -> return@performBlocking __insertAdapterOfStoppedAppDB.insertAndReturnId(_connection, app) }
        return _result
    }

    /**
     * All rows go in within one transaction, so a failure partway rolls back the rows already
     * written; the returned ids follow the order of apps.
     */
    override fun insertAll(apps: List<StoppedAppDB>): List<Long> {
        val _result: List<Long> =
            performBlocking(
                __db,
                false,
                true,
            ) { _connection -> return@performBlocking __insertAdapterOfStoppedAppDB.insertAndReturnIdsList(_connection, apps) }
        return _result
    }

    override fun delete(app: StoppedAppDB): Int {
        val _result: Int =
            performBlocking(
                __db,
                false,
                true,
            ) { _connection -> return@performBlocking __deleteAdapterOfStoppedAppDB.handle(_connection, app) }
        return _result
    }

    /**
     * getTotalChangedRows reads SQLite's change count right after the step, so it reports the rows
     * this DELETE removed; an empty table gives 0.
     */
    override fun deleteAll(): Int {
        val _result: Int =
            performBlocking(
                __db,
                false,
                true,
            ) { _connection ->
                val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM stopped_apps")
                try {
                    _stmt.step()
                    return@performBlocking getTotalChangedRows(_connection)
                } finally {
                    _stmt.close()
                }
            }
        return _result
    }

    /**
     * Deletion is inclusive: with time 1000, rows stopped at 1000 or earlier are removed and a row
     * at 1001 stays.
     */
    override fun deleteAllOlder(time: Long) {
        performBlocking(
            __db,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM stopped_apps WHERE date_stopped <= ?")
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, time)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Column indexes are looked up once by name before the loop, and a missing column throws
     * instead of reading the wrong field; an empty table yields an empty list.
     */
    override fun getAll(): List<StoppedAppDB> {
        val _sql: String = "SELECT * FROM stopped_apps ORDER BY id ASC"
        return performBlocking(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
                val _columnIndexOfDateStopped: Int = getColumnIndexOrThrow(_stmt, "date_stopped")
                val _result: MutableList<StoppedAppDB> = mutableListOf()
                while (_stmt.step()) {
                    val _item: StoppedAppDB
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpPackageName: String
                    _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
                    val _tmpDateStopped: Long
                    _tmpDateStopped = _stmt.getLong(_columnIndexOfDateStopped)
                    _item = StoppedAppDB(_tmpId, _tmpPackageName, _tmpDateStopped)
                    _result.add(_item)
                }
                return@performBlocking _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * No type converters are listed, since every column maps to Long or String.
     */
    companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
