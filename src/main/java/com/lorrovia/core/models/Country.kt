/*
 * Models a country with its cities, protocols, data centres, rank and feature flags, identified by
 * a country string that defaults to the ISO code. equals and hashCode both read that string
 * through its getter, so comparing or hashing a country can fill the string in. Parceling carries
 * one int only.
 */
package com.lorrovia.core.models

import android.os.Parcel
import android.os.Parcelable

open class Country : Parcelable {
    var name: String? = null
    var isoCode: String = ""
    var protocols: List<Protocol>? = ArrayList()
    var cities: List<City>? = ArrayList()
    var latitude = 0.0
    var longitude = 0.0
    var customAttributes: List<CustomAttribute>? = ArrayList()
    var countryProtocolDns: List<CountryProtocolDns> = ArrayList()
    var latency = 0
    var acknowledgementServer: String? = null
    var recommendedProtocol: Protocol? = null
    var rank = 0
    var isSmartDialingSupported = false
    var isVirtual = false
    var isFreemium = false
    var active = true
    var dataCenters: List<DataCenter>? = null
    var supportedFeatures: List<String> = ArrayList()
    var features: List<Feature> = ArrayList()

    var country = "" // falls back to isoCode when empty
        get() {
                // The first read of an empty value copies isoCode into the field, so later changes
                // to isoCode are not seen: with isoCode "DE", then set to "FR", the getter still
                // returns "DE". If isoCode is also empty, the check repeats on every read.
                if (field == "") field = isoCode
            return field
        }

    val isFree: Boolean
        get() = isFreemium

    override fun equals(obj: Any?): Boolean {
        val country = this.country
        val countryOther = (obj as Country?)!!.country
        return country == countryOther
    }

    /**
     * Hashes the same resolved string that equals compares, keeping equal countries in one bucket.
     */
    override fun hashCode(): Int {
        return country!!.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<Country> {
        override fun createFromParcel(`in`: Parcel): Country {
            `in`.readInt()
            return Country()
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = Creator()
    }
}
