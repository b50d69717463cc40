/*
 * Holds IP and place fields parsed by Gson and passes them between Android components as a
 * Parcelable, writing and reading its five strings in one fixed order.
 */
package code.network.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LocationInfo(
    @SerializedName("ip")
    val ip: String = "",
    @SerializedName("location")
    val location: String = "",
    @SerializedName("region")
    val region: String = "",
    @SerializedName("city")
    val city: String? = "",
    @SerializedName("country_image")
    val country_image: String = ""
) : Parcelable {

    /**
     * country_image is a path on the backend (RestClient's base URL setting); an empty one yields
     * just the base URL.
     */
    fun getCountryIconUrl() = RestClient.getBaseUrl() + country_image

    /**
     * Reads fields in the same order writeToParcel wrote them. Only city may be null; the !! on
     * the others throws if a null string arrives.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!
    )

    /**
     * Any change to this order must be mirrored in the Parcel constructor, or the fields shift
     * into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ip)
        parcel.writeString(location)
        parcel.writeString(region)
        parcel.writeString(city)
        parcel.writeString(country_image)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this companion through the static CREATOR field, so the name must stay.
     */
    companion object CREATOR : Parcelable.Creator<LocationInfo> {
        override fun createFromParcel(parcel: Parcel): LocationInfo {
            return LocationInfo(parcel)
        }

        override fun newArray(size: Int): Array<LocationInfo?> {
            return arrayOfNulls(size)
        }
    }
}
