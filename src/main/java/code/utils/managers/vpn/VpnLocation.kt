/*
 * Describes a VPN server location that can be passed between Android components as a Parcelable.
 * Two locations are equal when their ISO codes match, whatever their title, rank or other fields,
 * so sets and map keys hold one entry per ISO code. A location created without a rank gets
 * Int.MAX_VALUE.
 */
package code.utils.managers.vpn

import android.os.Parcel
import android.os.Parcelable

class VpnLocation(
        val isoCode: String,
        val title: String,
        private val freemium: Boolean = false,
        private val recommendedProtocol: String? = null,
        val rank: Int = Int.MAX_VALUE
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VpnLocation> {
            override fun createFromParcel(parcel: Parcel): VpnLocation {
                // Reads the fields in exactly the order writeToParcel writes them, so changing one
                // order without the other misreads the data. The two non-null asserts throw if the
                // ISO code or the title reads back as null.
                return VpnLocation(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<VpnLocation?> = arrayOfNulls(size)
        }
    }

    fun getFlagUrl(): String {
        return "https://flagcdn.com/w160/${this.isoCode.lowercase()}.png"
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VpnLocation) return false
        return isoCode == other.isoCode
    }

    override fun hashCode(): Int {
        return isoCode.hashCode()
    }

    override fun toString(): String {
        return "VpnLocation(isoCode=$isoCode, title=$title, isFreemium=$freemium, recommendedProtocol=$recommendedProtocol, rank=$rank)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(isoCode)
        dest.writeString(title)
        // A Boolean is stored as an Int, 1 or 0; createFromParcel treats any nonzero value as
        // true.
        dest.writeInt(if (freemium) 1 else 0)
        dest.writeString(recommendedProtocol)
        dest.writeInt(rank)
    }
}
