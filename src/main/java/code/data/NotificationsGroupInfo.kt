/*
 * Pairs a package name with a notification count and passes it through Android Parcels.
 * writeToParcel writes the name, then a 0/1 marker, then the count only when it is non-null.
 * createFromParcel reads in the same order, so a null count comes back as null.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable

/** *
* Group of notifications.
*/
data class NotificationsGroupInfo(
        var packageName: String? = null,
        var notificationsCount: Int? = 0): Parcelable {

    override fun toString(): String {
        return "packageName=" + packageName +
                ", notificationsCount=" + notificationsCount
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(packageName)

        if(notificationsCount != null) {
            dest.writeInt(1)
            dest.writeInt(notificationsCount!!)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationsGroupInfo> =
                object : Parcelable.Creator<NotificationsGroupInfo> {
                    override fun createFromParcel(source: Parcel): NotificationsGroupInfo =
                            NotificationsGroupInfo(source.readString(),
                                    if(source.readInt() == 0) {
                                        null
                                    } else {
                                        source.readInt()
                                    })
                    override fun newArray(size: Int): Array<NotificationsGroupInfo?> =
                            arrayOfNulls(size)
                }
    }
}
