/*
 * Carries summary statistics for a ping run as a Parcelable value: packet counts, loss, minimum,
 * maximum and average round-trip time, deviation, and the host with its UtbPingHostType. Writing
 * and reading follow one fixed field order, so a new field needs matching changes in both.
 */
package com.soltebex.ping.model

import android.os.Parcel
import android.os.Parcelable
import com.soltebex.event.UtbPingHostType

data class UtbPingsStats @JvmOverloads constructor(
    val packetsSent: Int = 0,
    val packetsReceived: Int = 0,
    val packetsLoss: Double = 0.0,
    val roundTripTimeMin: Double = 0.0,
    val roundTripTimeMax: Double = 0.0,
    val roundTripTimeAvg: Double = 0.0,
    val standardDeviation: Double = 0.0,
    val pingHost: String? = "",
    val utbPingHostType: UtbPingHostType = UtbPingHostType.NONE
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(packetsSent)
        dest.writeInt(packetsReceived)
        dest.writeDouble(packetsLoss)
        dest.writeDouble(roundTripTimeMin)
        dest.writeDouble(roundTripTimeMax)
        dest.writeDouble(roundTripTimeAvg)
        dest.writeDouble(standardDeviation)
        dest.writeString(pingHost)
        // The enum is written by name, so parcels still decode after its constants are reordered,
        // but not after one is renamed.
        dest.writeString(utbPingHostType.name)
    }

    private constructor(parcel: Parcel) : this(packetsSent = parcel.readInt(),
        packetsReceived = parcel.readInt(),
        packetsLoss = parcel.readDouble(),
        roundTripTimeMin = parcel.readDouble(),
        roundTripTimeMax = parcel.readDouble(),
        roundTripTimeAvg = parcel.readDouble(),
        standardDeviation = parcel.readDouble(),
        pingHost = parcel.readString(),
        utbPingHostType = UtbPingHostType.valueOf(parcel.readString()!!))

    companion object CREATOR: Parcelable.Creator<UtbPingsStats>{
        override fun createFromParcel(parcel: Parcel): UtbPingsStats {
            return UtbPingsStats(parcel)
        }

        override fun newArray(size: Int): Array<UtbPingsStats?> {
            return arrayOfNulls(size)
        }
    }
}
