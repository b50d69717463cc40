/*
 * Describes a city with its location, latency, data centres, protocols and features, identified
 * only by its numeric id. The Parcelable methods exchange a single int, so a parceled city arrives
 * as a default instance.
 */
package com.lorrovia.core.models

import android.os.Parcel
import android.os.Parcelable

open class City : Parcelable {
    var id = 0
    var name: String? = null
    var country: String? = null
    var latency = 0
    var latitude = 0.0
    var longitude = 0.0
    var isFreemium = false
    var dataCenters: List<DataCenter>? = ArrayList()
    var protocols: List<Protocol>? = ArrayList()
    var customAttributes: List<CustomAttribute>? = ArrayList()
    var cityProtocolDns: List<CityProtocolDns> = ArrayList()
    var recommendedProtocol: Protocol? = null
    var active = true
    var supportedFeatures: List<String> = ArrayList()
    var features: List<Feature> = ArrayList()
    val isFree: Boolean
        get() = isFreemium

    /**
     * Only id decides equality, so two cities with id 12 match even if their name, latency or
     * protocols differ.
     */
    override fun equals(obj: Any?): Boolean {
        return id == (obj as City?)!!.id
    }

    /**
     * Returns the id itself, which keeps equal cities in the same hash bucket, as equals requires.
     */
    override fun hashCode(): Int {
        return id
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<City> {
        override fun createFromParcel(`in`: Parcel): City {
            `in`.readInt()
            return City()
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = Creator()
    }
}
