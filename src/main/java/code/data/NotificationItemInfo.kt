/*
 * Holds one notification's data and carries it across Android Parcels. writeToParcel writes the
 * fields in constructor order, and CREATOR's createFromParcel reads them back in that same order
 * to rebuild an equal instance, so the two sides must change together. The nullable count travels
 * behind a 0/1 presence marker, and the boolean travels as an int.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat

import java.util.Date

/** *
* The class that contains the notification info.
*/
data class NotificationItemInfo(
        var notificationIdInDB: Long = 0,
        var title: String? = null,
        var packageName: String? = null,
        var text: String? = null,
        var postTime: Long = 0,
        var notificationsCount: Int? = 0,
        var isShowActionBtn: Boolean = true,
        var notificationId: Int = 0,
        var notificationKey: String? = null): Parcelable {

    override fun toString(): String {
        return "notificationIdInDB= $notificationIdInDB" +
                ", title=" + title +
                ", appPackage=" + packageName +
                ", text=" + text +
                ", postTime=" + DateFormat.format("MMM dd HH:mm:ss",
                Date(postTime)) +
                ", notificationsCount=" + notificationsCount +
                ", isShowActionBtn=" + isShowActionBtn +
                ", notificationId=" + notificationId +
                ", notificationKey=" + notificationKey
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of the writes is the format the reader expects; for example, an extra write before
     * postTime would make the reader take that value as postTime.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(notificationIdInDB)
        dest.writeString(title)
        dest.writeString(packageName)
        dest.writeString(text)
        dest.writeLong(postTime)

        // A null count writes only a 0 marker; a non-null count writes 1 and then the value, so 5
        // becomes 1, 5.
        if(notificationsCount != null) {
            dest.writeInt(1)
            dest.writeInt(notificationsCount!!)
        } else {
            dest.writeInt(0)
        }

        dest.writeInt(if(isShowActionBtn) 1 else 0)
        dest.writeInt(notificationId)
        dest.writeString(notificationKey)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationItemInfo> =
                object : Parcelable.Creator<NotificationItemInfo> {
                    // Constructor arguments are evaluated left to right, so the marker is read
                    // before the count and the reads follow the order of the writes.
                    override fun createFromParcel(src: Parcel): NotificationItemInfo =
                            NotificationItemInfo(src.readLong(),
                                src.readString(),
                                src.readString(),
                                src.readString(),
                                src.readLong(),
                                if(src.readInt() == 0) {
                                    null
                                } else {
                                    src.readInt()
                                },
                                src.readInt() != 0,
                                src.readInt(),
                                src.readString())

                    override fun newArray(size: Int): Array<NotificationItemInfo?> =
                            arrayOfNulls(size)
                }
    }
}
