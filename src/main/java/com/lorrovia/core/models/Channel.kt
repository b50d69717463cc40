package com.lorrovia.core.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Only a marker int crosses the parcel, and the recreated Channel holds default values.
 */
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
     * Read-only mirror of isFreemium.
     */
    val isFree: Boolean
        get() {
            return isFreemium
        }

    /**
     * Channels match when either id or code matches, so equal ids with different codes still count
     * as equal. obj must be a non-null Channel, otherwise the cast or !! throws.
     */
    override fun equals(obj: Any?): Boolean {
            return id == (obj as Channel?)!!.id || code == (obj as Channel?)!!.code
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        // A null order adds 0, the same as an order of 0.
        result = 31 * result + (order ?: "0".toInt())
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + (packageNameAndroidTv?.hashCode() ?: 0)
        result = 31 * result + (packageNameAndroid?.hashCode() ?: 0)
        result = 31 * result + (packageNameAmazonFireStick?.hashCode() ?: 0)
        result = 31 * result + (quality?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (slug?.hashCode() ?: 0)
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (protocols?.hashCode() ?: 0)
        result = 31 * result + (customAttributes?.hashCode() ?: 0)
        result = 31 * result + channelProtocolDns.hashCode()
        result = 31 * result + active.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel reads exactly one int back, so the two must change together.
     */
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
