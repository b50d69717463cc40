/*
 * Tag that Gson maps from JSON and that is parceled as its id, then its name.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** Tag of a wallpaper; the search sends its tagId */
data class ImageTag(
        @SerializedName("tag_id")
        var tagId: Long = 0,
        @SerializedName("name")
        var name: String = "") : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes the id, then the name. Image.writeToParcel calls this for each tag inline, so this
     * order is part of Image's parcel too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(tagId)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageTag> = object : Parcelable.Creator<ImageTag> {
            // A null name reads back as "".
            override fun createFromParcel(parcel: Parcel): ImageTag =
                    ImageTag(parcel.readLong(), parcel.readString() ?: "")

            override fun newArray(size: Int): Array<ImageTag?> = arrayOfNulls(size)
        }
    }
}
