/*
 * Holds the parameters of an image list request and turns them into a query map in
 * getQueryFromRequest. The paging and random methods change the object in place and return it, so
 * calls can be chained. It is passed between Android components as a Parcelable: writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order. Before each nullable object
 * or list they write an int flag, where 0 means null.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable

import code.data.adapters.wallpaper.IWallPaperItem.From

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlin.random.Random

/**
 * @param page page number to load
 * @param perPage per page
 * @param type sort type
 * @param orderDESC descending sort order
 * @param searchTagName search query
 * @param image_ids search by image ids
 * @param random search by random number
 */
data class RequestImages(var type: From? = null,
                         var categoryId: Long = -1,
                         var tag: ImageTag? = null,
                         var tags: List<ImageTag?>? = null,
                         var orderDESC: Boolean = true,
                         var page: Int = 1,
                         var perPage: Int = 50,
                         var searchTagName: String? = null,
                         var image_ids: Array<Long?>? = null,
                         var random: Int = -1,
                         var pageCount: Int = 1) : Parcelable {

    /**
     * Random.nextInt excludes its upper bound, so the value is 1 to 499. It never equals the -1
     * that getQueryFromRequest treats as unset.
     */
    fun generateNewRandom(): RequestImages {
        random = Random.nextInt(1, 500)
        return this
    }

    fun setPage(page: Int): RequestImages {
        this.page = page
        return this
    }

    fun increasePage(): RequestImages {
        ++this.page
        return this
    }

    /**
     * The page is decremented before the check and stays that way. For example, page 1 becomes 0,
     * and the method returns null instead of this.
     */
    fun decreasePage(): RequestImages? {
        --this.page
        if (this.page <= 0)
            return null
        return this
    }

    fun getQueryFromRequest(): Map<String, String> {
        // LinkedHashMap keeps insertion order, so per-page and page always come first, followed by
        // any optional keys.
        val map: LinkedHashMap<String, String> = LinkedHashMap()
        map["per-page"] = "$perPage"
        map["page"] = "$page"
        when (this.type) {
            From.NEW -> {
                // A leading minus marks descending order. For example, NEW with orderDESC true
                // gives sort=-create_date, and with false gives sort=create_date.
                val slide = if (orderDESC) "-" else ""
                map["sort"] = "$slide" + "create_date"
            }
            From.BEST -> {
                val slide = if (orderDESC) "-" else ""
                map["sort"] = "$slide" + "download_count"
            }
            // RANDOM ignores orderDESC. A null or any other type adds no sort key.
            From.RANDOM -> {
                map["sort"] = "random"
            }
            else -> {}
        }
        // -1 for categoryId and random means unset, so that key is left out.
        if (categoryId != -1L)
            map["search[category_id]"] = "${categoryId}"
        if (random != -1)
            map["random"] = "$random"

        this.searchTagName?.let { map["search[query]"] = it }

        tag?.let {
            map["search[tag_id]"] = "${it.tagId}"
        }

        tags?.let { tags ->
            if (tags.isNotEmpty()) {
                // Each tag id goes through string templating, so a null tag shows as null. For
                // example, tags with ids 3 and 7 give [3,7].
                val id = tags.map { it?.tagId }.joinToString(separator = ",", prefix = "[", postfix = "]")
                map["search[tagIds]"] = id
            }
        }

        image_ids?.let { ids ->
            if (ids.isNotEmpty()) {
                val idImages = ids.joinToString(separator = ",", prefix = "[", postfix = "]")
                map["search[imageIds]"] = idImages
            }
        }

        return map
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order on only one
     * side would shift every later read.
     */
    class Creator : Parcelable.Creator<RequestImages> {
        override fun createFromParcel(parcel: Parcel): RequestImages {
            // A flag of 1 is followed by the enum constant name, which valueOf maps back to the
            // constant.
            val localType: From? = if (parcel.readInt() == 0) null else From.valueOf(parcel.readString()!!)
            val localCategoryId: Long = parcel.readLong()
            val localTag: ImageTag? = if (parcel.readInt() == 0) null else ImageTag.CREATOR.createFromParcel(parcel)
            val localTags: ArrayList<ImageTag?>? = if (parcel.readInt() == 0) {
                null
            } else {
                // After the flag come the element count and then, for each element, its own 0/1
                // null flag and tag data.
                val arrayListSize = parcel.readInt()
                val array = ArrayList<ImageTag?>(arrayListSize)
                (0 until arrayListSize).forEach { _ ->
                    array.add(if (parcel.readInt() == 0) null else ImageTag.CREATOR.createFromParcel(parcel))
                }
                array
            }
            val localOrderDESC: Boolean = parcel.readInt() != 0
            val localPage: Int = parcel.readInt()
            val localPerPage: Int = parcel.readInt()
            // Unlike the other nullable fields, this string has no separate flag. writeString and
            // readString carry the null themselves.
            val localSearchTagName: String? = parcel.readString()
            val localImage_ids: Array<Long?>? = if (parcel.readInt() == 0) {
                null
            } else {
                // Each element is a plain long with no per-element null flag, matching the write
                // side.
                val arraySize = parcel.readInt()
                Array<Long?>(arraySize) { _ -> parcel.readLong() }
            }
            val localRandom: Int = parcel.readInt()
            val localPageCount: Int = parcel.readInt()

            return RequestImages(localType, localCategoryId, localTag, localTags, localOrderDESC,
                    localPage, localPerPage, localSearchTagName, localImage_ids, localRandom, localPageCount)
        }

        override fun newArray(size: Int): Array<RequestImages?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestImages> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes 0 for a null type, or 1 followed by the constant name.
        if (this.type == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeString(this.type!!.name)
        }
        dest.writeLong(this.categoryId)
        if (this.tag == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            this.tag!!.writeToParcel(dest, flags)
        }
        if (this.tags == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(this.tags!!.size)
            this.tags!!.forEach {
                if (it == null) dest.writeInt(0)
                else {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                }
            }
        }
        // The boolean is stored as 1 or 0 and read back as true for any nonzero value.
        dest.writeInt(if (this.orderDESC) 1 else 0)
        dest.writeInt(this.page)
        dest.writeInt(this.perPage)
        dest.writeString(this.searchTagName)
        if (this.image_ids == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            // The count is written before the elements so the reader knows how many longs to read.
            dest.writeInt(this.image_ids!!.size)
            this.image_ids!!.forEach { dest.writeLong(it!!) }
        }
        dest.writeInt(this.random)
        dest.writeInt(this.pageCount)
    }
}
