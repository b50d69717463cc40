/*
 * Pairs a city with a protocol and its port, multiport flag, configuration version and DNS entry,
 * in the same layout as the channel variant. Parceling carries one int only.
 */
package com.lorrovia.core.models

import android.os.Parcel
import android.os.Parcelable

open class CityProtocolDns : Parcelable {
    var city: City? = null
    var protocol: Protocol? = null
    var portNumber: Int? = null
    var multiportEnabled: Boolean? = null
    var configurationVersion: String? = null
    var dns: Dns? = null
    var active = true
    /**
     * Joins the city id and the protocol's protocol value with an underscore. A null city gives
     * "null_" followed by the protocol part, and a null protocol gives the city id followed by
     * "_null".
     */
    val id: String
        get() = city?.id.toString() + "_" + protocol?.protocol

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<CityProtocolDns> {
        override fun createFromParcel(`in`: Parcel): CityProtocolDns {
            `in`.readInt()
            return CityProtocolDns()
        }

        override fun newArray(size: Int): Array<CityProtocolDns?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityProtocolDns> = Creator()
    }
}
