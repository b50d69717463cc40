/*
 * Wallpaper record that Gson fills from server JSON and that passes between Android components as
 * a Parcelable. writeToParcel and CREATOR.createFromParcel mirror each other field by field. Tags
 * are written inline through ImageTag's own parcel code, so both classes must stay in step.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** Wallpaper from the server, or from the local history and favourites */
data class Image(
        @SerializedName("image_id")
        var imageId: Long = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("extension")
        var extension: String = "",
        @SerializedName("ext")
        var ext: String = "",
        @SerializedName("type")
        var type: String = "",
        @SerializedName("size")
        var size: Long = 0,
        @SerializedName("img")
        var img: String = "",
        @SerializedName("img_thumb")
        var imgThumb: String = "",
        @SerializedName("author")
        var author: String = "",
        @SerializedName("license_url")
        var licenseUrl: String = "",
        @SerializedName("download_count")
        var downloadCount: Long = 0,
        @SerializedName("tags")
        var tags: List<ImageTag>? = null,
        /** Content hash, the file name of a downloaded copy */
        @SerializedName("hash")
        var hash: String = "",
        /** Time the image was last opened, 0 when it is not in the history */
        var historyDate: Long = 0,
        var favorite: Boolean = false) : Parcelable {

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int = 0

    /** Field order here must match createFromParcel exactly */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(imageId)
        dest.writeString(name)
        dest.writeString(extension)
        dest.writeString(ext)
        dest.writeString(type)
        dest.writeLong(size)
        dest.writeString(img)
        dest.writeString(imgThumb)
        dest.writeString(author)
        dest.writeString(licenseUrl)
        dest.writeLong(downloadCount)
        // A count of -1 marks null tags, which keeps null and an empty list apart: null writes -1
        // and reads back as null, while an empty list writes 0 and reads back as an empty list.
        if (tags == null) dest.writeInt(-1)
        else {
            dest.writeInt(tags!!.size)
            tags!!.forEach { it.writeToParcel(dest, flags) }
        }
        dest.writeString(hash)
        dest.writeLong(historyDate)
        // Booleans are written as ints, 1 for true; the reader treats anything but 1 as false.
        dest.writeInt(if (favorite) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            // Reads in write order. A null string falls back to "" so the non-null fields hold. A
            // tag count below zero restores null tags; otherwise that many ImageTags are read in
            // turn.
            override fun createFromParcel(parcel: Parcel): Image = Image(
                    parcel.readLong(),
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readLong(),
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readLong(),
                    parcel.readInt().let { count ->
                        if (count < 0) null else List(count) { ImageTag.CREATOR.createFromParcel(parcel) }
                    },
                    parcel.readString() ?: "",
                    parcel.readLong(),
                    parcel.readInt() == 1)

            // Used by the platform to make typed arrays of Image.
            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
