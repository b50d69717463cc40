/*
 * Lets an update push travel between Android components as a Parcelable and print as JSON-like
 * text. The parcel constructor must read fields in exactly the order writeToParcel writes them:
 * version, url, title, message. Title and message are set here but declared in
 * NotificationResponse.
 */
package code.network.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An update push: shown only to builds older than version; url is a package name or a link
 * (empty means this app's own store page).
 */
class UpdateNotificationResponse : NotificationResponse, Parcelable {

    @SerializedName("version")
    var version: Int = 0

    @SerializedName("url")
    var url: String = ""

    constructor()

    constructor(parcel: Parcel) {
        version = parcel.readInt()
        // A null string read from the parcel becomes empty, so url, title and message are never
        // null after unparceling.
        url = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        message = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(version)
        dest.writeString(url)
        dest.writeString(title)
        dest.writeString(message)
    }

    /**
     * Zero because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "{\"version\": \"$version\", \"url\": \"$url\", \"title\": \"$title\", \"message\": \"$message\"}"
    }

    companion object CREATOR : Parcelable.Creator<UpdateNotificationResponse> {
        override fun createFromParcel(parcel: Parcel): UpdateNotificationResponse {
            return UpdateNotificationResponse(parcel)
        }

        override fun newArray(size: Int): Array<UpdateNotificationResponse?> {
            return arrayOfNulls(size)
        }
    }
}
