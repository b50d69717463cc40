/*
 * Holds the outcome of a single ping as an immutable value that can be flattened into an Android
 * Parcel. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.soltebex.ping.model

import android.os.Parcel
import android.os.Parcelable

data class PingResult @JvmOverloads constructor(
    val host: String? = null,
    val timeTaken: Float = 0f,
    val isReachable: Boolean = false,
    val result: String? = null,
    val errorInfo: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(host)
        dest.writeFloat(timeTaken)
        // Parcel has no boolean writer here, so true is stored as 1 and false as 0; reading treats
        // any non-zero int as true.
        dest.writeInt((if (isReachable) 1 else 0))
        dest.writeString(result)
        dest.writeString(errorInfo)
    }
    private constructor(parcel: Parcel) : this(host = parcel.readString(),
        timeTaken = parcel.readFloat(),
        isReachable = parcel.readInt() != 0,
        result = parcel.readString(),
        errorInfo = parcel.readString())

    companion object CREATOR : Parcelable.Creator<PingResult> {
        override fun createFromParcel(parcel: Parcel): PingResult {
            return PingResult(parcel)
        }

        override fun newArray(size: Int): Array<PingResult?> {
            return arrayOfNulls(size)
        }
    }
}
