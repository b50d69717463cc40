/*
 * Holds one app, process or file entry for the cleaning screens and passes it between components
 * as a Parcelable. writeToParcel and createFromParcel list the same seventeen fields in the same
 * order. objectKey is computed from appPackage, size and the first path and is never parceled.
 */
package code.data

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.bumptech.glide.signature.ObjectKey

/** Model of an app, process or file offered for cleaning, stopping or cooling */
data class ProcessInfo(
        var pid: Int = 0,
        var uid: Int = 0,
        var processName: String = "",
        var appName: String = "",
        var appPackage: String = "",
        var cachePSS: Long = 0,
        var size: Long = 0,
        var preview: Bitmap? = null,
        var description: String? = null,
        var isForceStop: Boolean = false,
        var system: Boolean = false,
        var lastTimeUsed: Long = 0,
        var totalTimeInForeground: Long = 0,
        var name: String = "",
        var pathList: ArrayList<String> = arrayListOf(),
        var killable: Boolean = false,
        var sizeApp: Long = 0) : Parcelable {

    /** Glide signature: a new package, size or first path loads a fresh preview */
    val objectKey
        get() = ObjectKey("$appPackage:$size:${pathList.firstOrNull()}")

    /**
     * No file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /** Field order here must match createFromParcel exactly */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pid)
        dest.writeInt(uid)
        dest.writeString(processName)
        dest.writeString(appName)
        dest.writeString(appPackage)
        dest.writeLong(cachePSS)
        dest.writeLong(size)
        // The preview may be null; writeParcelable records that, and readParcelable, given
        // Bitmap's class loader, returns null again.
        dest.writeParcelable(preview, flags)
        // description stays nullable, so unlike the other strings, a null is passed through rather
        // than replaced.
        dest.writeString(description)
        // Booleans are written as ints, 1 for true, and read back by comparing with 1.
        dest.writeInt(if (isForceStop) 1 else 0)
        dest.writeInt(if (system) 1 else 0)
        dest.writeLong(lastTimeUsed)
        dest.writeLong(totalTimeInForeground)
        dest.writeString(name)
        // The list is written with its size; the reader fills a fresh ArrayList through
        // readStringList.
        dest.writeStringList(pathList)
        dest.writeInt(if (killable) 1 else 0)
        dest.writeLong(sizeApp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProcessInfo> = object : Parcelable.Creator<ProcessInfo> {
            override fun createFromParcel(parcel: Parcel): ProcessInfo {
                // Reads in write order. A null for processName, appName, appPackage or name
                // becomes "" to keep those fields non-null.
                return ProcessInfo(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString() ?: "",
                        parcel.readString() ?: "",
                        parcel.readString() ?: "",
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readParcelable(Bitmap::class.java.classLoader),
                        parcel.readString(),
                        parcel.readInt() == 1,
                        parcel.readInt() == 1,
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readString() ?: "",
                        ArrayList<String>().apply { parcel.readStringList(this) },
                        parcel.readInt() == 1,
                        parcel.readLong())
            }

            // Gives the platform a typed array of ProcessInfo.
            override fun newArray(size: Int): Array<ProcessInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
