/*
 * Implements ImageCategoryDao against the RoomDatabase in __db, reading and writing image_category
 * rows. Writes run through performBlocking as non-read-only transactions. Single entities and
 * lists use the insert and delete adapters made once in init, and clearing the table uses a
 * prepared DELETE statement. The blocking getAll and the reactive getAllFlowable run the same
 * select and map columns to ImageCategory the same way, so a change to the columns has to be made
 * in both loops. Every prepared statement is closed in a finally block inside the connection
 * block.
 */
package code.data.database.category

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

internal class ImageCategoryDao_Impl(
    __db: RoomDatabase,
) : ImageCategoryDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfImageCategory: EntityInsertAdapter<ImageCategory>

    private val __deleteAdapterOfImageCategory: EntityDeleteOrUpdateAdapter<ImageCategory>

    init {
        this.__db = __db
        this.__insertAdapterOfImageCategory = ImageCategoryInsertAdapter()
        this.__deleteAdapterOfImageCategory = ImageCategoryDeleteAdapter()
    }

    /**
     * Unlike the stopped-apps insert, no row id is returned; the adapter only executes the REPLACE
     * statement.
     */
    override fun insert(category: ImageCategory) {
        performBlocking(
            __db,
            false,
            true,
        ) { _connection -> __insertAdapterOfImageCategory.insert(_connection, category) }
    }

    /**
     * The whole list is written inside one transaction, so a failure on one category rolls back
     * those already written.
     */
    override fun insertAll(categories: List<ImageCategory>) {
        performBlocking(
            __db,
            false,
            true,
        ) { _connection -> __insertAdapterOfImageCategory.insert(_connection, categories) }
    }

    /**
     * Returns how many rows matched the entity's category_id: 1 if it was stored, 0 if not.
     */
    override fun delete(category: ImageCategory): Int {
        val _result: Int =
            performBlocking(
                __db,
                false,
                true,
            ) { _connection -> return@performBlocking __deleteAdapterOfImageCategory.handle(_connection, category) }
        return _result
    }

    /**
     * Clears the table and reports the removed row count from SQLite's change counter, read right
     * after the step.
     */
    override fun deleteAll(): Int {
        val _result: Int =
            performBlocking(
                __db,
                false,
                true,
            ) { _connection ->
                val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM image_category")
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
     * RxRoom.createFlowable watches the image_category table and reruns this block on every
     * invalidation, emitting a fresh list each time; the false argument means the query is not
     * wrapped in a transaction.
     */
    override fun getAllFlowable(): Flowable<List<ImageCategory>> {
        val _sql: String = "SELECT * FROM image_category ORDER BY category_id ASC"
        return RxRoom.createFlowable(
            __db,
            false,
            arrayOf("image_category"),
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "category_id")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_stmt, "url_preview")
                val _columnIndexOfImageCount: Int = getColumnIndexOrThrow(_stmt, "image_count")
                val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
                val _result: MutableList<ImageCategory> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ImageCategory
                    val _tmpCategoryId: Long
                    _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpPreview: String
                    _tmpPreview = _stmt.getText(_columnIndexOfPreview)
                    val _tmpImageCount: Int
                    // Integer columns come back as Long and are narrowed with toInt; values
                    // written from Int fit, so nothing is lost.
                    _tmpImageCount = _stmt.getLong(_columnIndexOfImageCount).toInt()
                    val _tmpPosition: Int
                    _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
                    _item = ImageCategory(_tmpCategoryId, _tmpName, _tmpPreview, _tmpImageCount, _tmpPosition)
                    _result.add(_item)
                }
                return@createFlowable _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Uses the same select and mapping as getAllFlowable, but runs once as a read-only call
     * without a transaction. A missing column makes getColumnIndexOrThrow throw, and an empty
     * table gives an empty list.
     */
    override fun getAll(): List<ImageCategory> {
        val _sql: String = "SELECT * FROM image_category ORDER BY category_id ASC"
        return performBlocking(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "category_id")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_stmt, "url_preview")
                val _columnIndexOfImageCount: Int = getColumnIndexOrThrow(_stmt, "image_count")
                val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
                val _result: MutableList<ImageCategory> = mutableListOf()
                while (_stmt.step()) {
                    val _item: ImageCategory
                    val _tmpCategoryId: Long
                    _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpPreview: String
                    _tmpPreview = _stmt.getText(_columnIndexOfPreview)
                    val _tmpImageCount: Int
                    _tmpImageCount = _stmt.getLong(_columnIndexOfImageCount).toInt()
                    val _tmpPosition: Int
                    _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
                    _item = ImageCategory(_tmpCategoryId, _tmpName, _tmpPreview, _tmpImageCount, _tmpPosition)
                    _result.add(_item)
                }
                return@performBlocking _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * No type converters are needed, since every field is a Long, Int or String.
     */
    companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
