/*
 * Ties a channel to a protocol together with its port, multiport flag, configuration version and
 * DNS entry, keyed by a derived string id. Parceling writes and reads one int only.
 */
package com.lorrovia.core.models

import android.os.Parcel
import android.os.Parcelable

open class ChannelProtocolDns : Parcelable {
    var channel: Channel? = null
    var protocol: Protocol? = null
    var portNumber: Int? = null
    var multiportEnabled: Boolean? = null
    var configurationVersion: String? = null
    var dns: Dns? = null
    var active = true
    /**
     * Joins the channel id and the protocol's protocol value with an underscore. A missing channel
     * or protocol becomes the text "null", so channel id 5 with no protocol gives "5_null".
     */
    val id: String
        get() = channel?.id.toString() + "_" + protocol?.protocol

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<ChannelProtocolDns> {
        override fun createFromParcel(`in`: Parcel): ChannelProtocolDns {
            `in`.readInt()
            return ChannelProtocolDns()
        }

        override fun newArray(size: Int): Array<ChannelProtocolDns?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelProtocolDns> = Creator()
    }
}
