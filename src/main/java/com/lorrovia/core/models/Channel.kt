/*
 * Holds one channel's catalogue data as mutable properties. Identity is decided by id or code. The
 * Parcelable methods carry only a single int marker, so a channel from createFromParcel comes back
 * with every property at its default.
 */
package com.lorrovia.core.models

import android.os.Parcel
import android.os.Parcelable

open class Channel : Parcelable {
    var id = 0
    var name: String? = null
    var url: String? = null
    var order: Int? = 0
    var iconUrl: String? = null
    var packageNameAndroidTv: String? = null
    var packageNameAndroid: String? = null
    var packageNameAmazonFireStick: String? = null
    var quality: String? = null
    var country: String? = null
    var slug: String? = null
    var protocols: List<Protocol>? = ArrayList()
    var code: String? = null
    var customAttributes: List<CustomAttribute>? = null
    var channelProtocolDns: List<ChannelProtocolDns> = ArrayList()
    var recommendedProtocol: Protocol? = null
    var isFreemium = false
    var active = true
    /**
     * Read-only view of isFreemium, so the two values can never disagree.
     */
    val isFree: Boolean
        get() {
            return isFreemium
        }

    /**
     * Two channels match when their ids are equal, or when this channel's code is non-null and
     * equal to the other's. For example, ids 3 and 7 that both have code "x" still count as equal.
     */
    override fun equals(obj: Any?): Boolean {
            return id == (obj as Channel?)!!.id || (code != null && code == (obj as Channel?)!!.code)
    }

    override fun hashCode(): Int {
        // equals matches on id or code, so only a constant hash stays consistent with it.
        return 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<Channel> {
        override fun createFromParcel(`in`: Parcel): Channel {
            `in`.readInt()
            return Channel()
        }

        override fun newArray(size: Int): Array<Channel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Channel> = Creator()
    }
}
