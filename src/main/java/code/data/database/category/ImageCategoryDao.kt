/*
 * Declares the Room queries for image_category that ImageCategoryDao_Impl implements.
 */
package code.data.database.category

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface ImageCategoryDao {

    /**
     * REPLACE overwrites a stored row with the same category_id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(category: ImageCategory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(categories: List<ImageCategory>)

    @Delete
    fun delete(category: ImageCategory): Int

    @Query("DELETE FROM image_category")
    fun deleteAll(): Int

    /**
     * Emits the full list on subscription and again whenever image_category changes.
     */
    @Query("SELECT * FROM image_category ORDER BY category_id ASC")
    fun getAllFlowable(): Flowable<List<ImageCategory>>

    @Query("SELECT * FROM image_category ORDER BY category_id ASC")
    fun getAll(): List<ImageCategory>
}
