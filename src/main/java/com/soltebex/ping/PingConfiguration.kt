/*
 * Holds the host, the number of pings per batch, the seconds between batches and the host type.
 * Equality and hashing use all four fields. It is `Parcelable`, so it can travel through Android
 * `Parcel`s. `writeToParcel` and `createFromParcel` must keep the same field order.
 */
package com.soltebex.ping

import android.os.Parcel
import android.os.Parcelable
import com.soltebex.event.UtbPingHostType

class PingConfiguration(
    val host: String?,
    val packetRequestCount: Int,
    val pingRequestInterval: Int,
    val utbPingHostType: UtbPingHostType
) :
    Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PingConfiguration) return false

        other as PingConfiguration

        if (host != other.host) return false
        if (packetRequestCount != other.packetRequestCount) return false
        if (pingRequestInterval != other.pingRequestInterval) return false
        if (utbPingHostType != other.utbPingHostType) return false

        return true
    }

    override fun hashCode(): Int {
        // A null host hashes to 0.
        var result = host?.hashCode() ?: 0
        result = 31 * result + packetRequestCount
        result = 31 * result + pingRequestInterval
        result = 31 * result + utbPingHostType.hashCode()
        return result
    }

    override fun toString(): String {
        return "PingConfiguration(host=$host, packetRequestCount=$packetRequestCount, pingRequestInterval=$pingRequestInterval, utbPingHostType=$utbPingHostType)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(host)
        dest.writeInt(packetRequestCount)
        dest.writeInt(pingRequestInterval)
        // The enum is written by name. On reading, `valueOf` throws for a name that is not a
        // constant, and `!!` throws for null.
        dest.writeString(utbPingHostType.name)
    }

    /**
     * Reads the fields in the exact order `writeToParcel` wrote them.
     */
    companion object CREATOR : Parcelable.Creator<PingConfiguration> {
        override fun createFromParcel(parcel: Parcel): PingConfiguration {
            return PingConfiguration(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                UtbPingHostType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<PingConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
