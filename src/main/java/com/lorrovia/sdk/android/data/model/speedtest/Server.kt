/*
 * Holds one server entry parsed from JSON, where Gson or Moshi fill each field by its listed key,
 * and lets it pass between Android components as a Parcelable. A copy constructor duplicates every
 * field into a new instance. The private parcel constructor reads fields back in exactly the order
 * writeToParcel writes them, so the two lists must change together. The port is stored as a string
 * and read through portNumber, which turns null or empty into "0"; setPortNumber applies the same
 * rule when storing.
 */
package com.lorrovia.sdk.android.data.model.speedtest

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lorrovia.core.models.UserType
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * Suppresses the lint check for a CREATOR field; the companion object named CREATOR below supplies
 * that field.
 */
@SuppressLint("ParcelCreator")
class Server() :
    Parcelable {

    /**
     * Copies all 26 fields one by one; a field added to the class must also be added here, or the
     * copy keeps its default value.
     */
    constructor(server: Server) : this() {
        this.host = server.host
        this.protocolIP = server.protocolIP
        this.hubKey = server.hubKey
        this.acknowledgementServer = server.acknowledgementServer
        this.protocol = server.protocol
        this.country = server.country
        this.portnumber = server.portnumber
        this.serverType = server.serverType
        this.speedTestMethod = server.speedTestMethod
        this.ovpnObf = server.ovpnObf
        this.qrServer = server.qrServer
        this.ipTranslation = server.ipTranslation
        this.multiPort = server.multiPort
        this.configurationVersion = server.configurationVersion
        this.configuration = server.configuration
        this.wireguardConfiguration = server.wireguardConfiguration
        this.nasIdentifier = server.nasIdentifier
        this.isFilterSuccess = server.isFilterSuccess
        this.iperfClientIp = server.iperfClientIp
        this.iperfPortRange = server.iperfPortRange
        this.iperfClientStatus = server.iperfClientStatus
        this.isExperimentServer = server.isExperimentServer
        this.isHybrid = server.isHybrid
        this.tbSocketDNS = server.tbSocketDNS
        this.tbSocketPort = server.tbSocketPort
        this.serverGroup = server.serverGroup
    }

    @SerializedName("tb_socket_dns")
    @Json(name = "tb_socket_dns")
    var tbSocketDNS: String = ""

    @SerializedName("tb_socket_port")
    @Json(name = "tb_socket_port")
    var tbSocketPort: String = "0"

    @SerializedName("host")
    @Json(name = "host")
    var host: String? = null

    @SerializedName("protocol_ip")
    @Json(name = "protocol_ip")
    var protocolIP: String? = null

    /**
     * Private, with no accessor in this class; apart from JSON, it is set only by the copy
     * constructor and the parcel constructor.
     */
    @SerializedName("hub_key")
    @Json(name = "hub_key")
    private var hubKey: String? = null

    @SerializedName("acknowledgement_server")
    @Json(name = "acknowledgement_server")
    var acknowledgementServer: String? = null

    @SerializedName("protocol")
    @Json(name = "protocol")
    var protocol: String? = ""

    @SerializedName("country")
    @Json(name = "country")
    var country: String? = ""

    /**
     * Raw port as received; it may be null or empty, which is why reads go through portNumber.
     */
    @SerializedName("port_number")
    @Json(name = "port_number")
    var portnumber: String? = "0"

    @SerializedName("server_type")
    @Json(name = "server_type")
    var serverType: String? = null

    @SerializedName("speedtest_method")
    @Json(name = "speedtest_method")
    var speedTestMethod: String = ""

    @SerializedName("nasidentifier")
    @Json(name = "nasidentifier")
    var nasIdentifier: String = ""

    @SerializedName("iperf_client_ip")
    @Json(name = "iperf_client_ip")
    var iperfClientIp: String = ""

    @SerializedName("iperf_port_range")
    @Json(name = "iperf_port_range")
    var iperfPortRange: String = ""

    @SerializedName("server_group")
    @Json(name = "server_group")
    var serverGroup: String = ""

    @SerializedName("multiport")
    @Json(name = "multiport")
    var multiPort: Int = 0

    @SerializedName("ovpn_obf")
    @Json(name = "ovpn_obf")
    var ovpnObf: Int = 0


    @SerializedName("qr_server")
    @Json(name = "qr_server")
    var qrServer: Int = 0

    /**
     * Starts at 1, unlike the other integer flags, so a new instance keeps 1 until JSON or a
     * setter changes it.
     */
    @SerializedName("ip_translation")
    @Json(name = "ip_translation")
    var ipTranslation: Int = 1

    @SerializedName("configuration_version")
    @Json(name = "configuration_version")
    var configurationVersion: String? = null

    @SerializedName("configuration")
    @Json(name = "configuration")
    var configuration: String? = null

    @SerializedName("wireguard_configuration")
    @Json(name = "wireguard_configuration")
    var wireguardConfiguration: String? = null

    @SerializedName("filter_success")
    @Json(name = "filter_success")
    var isFilterSuccess = false

    @SerializedName("iperf_client_status")
    @Json(name = "iperf_client_status")
    var iperfClientStatus: Int = 0

    @SerializedName("is_experiment_server")
    @Json(name = "is_experiment_server")
    var isExperimentServer: Int = 0

    @SerializedName("is_hybrid")
    @Json(name = "is_hybrid")
    var isHybrid: Int = 0


    /**
     * Reads in the same sequence that writeToParcel writes; any mismatch would shift every later
     * value into the wrong field. Non-null string fields fall back to an empty string when the
     * parcel holds null, so tbSocketPort becomes "" here rather than its "0" default.
     */
    private constructor(parcel: Parcel) : this() {
        host = parcel.readString()
        protocolIP = parcel.readString()
        hubKey = parcel.readString()
        acknowledgementServer = parcel.readString()
        protocol = parcel.readString()
        country = parcel.readString()
        portnumber = parcel.readString()
        serverType = parcel.readString()
        speedTestMethod = parcel.readString() ?: ""

        multiPort = parcel.readInt()
        ovpnObf = parcel.readInt()
        qrServer = parcel.readInt()
        ipTranslation = parcel.readInt()

        configurationVersion = parcel.readString()
        configuration = parcel.readString()
        wireguardConfiguration = parcel.readString()

        nasIdentifier = parcel.readString() ?: ""

        // The boolean travels as an int: 1 means true, and any other value means false.
        isFilterSuccess = parcel.readInt() == 1
        iperfClientIp = parcel.readString() ?: ""
        iperfPortRange = parcel.readString() ?: ""
        iperfClientStatus = parcel.readInt()
        isExperimentServer = parcel.readInt()
        isHybrid = parcel.readInt()

        tbSocketDNS = parcel.readString() ?: ""
        tbSocketPort = parcel.readString() ?: ""
        serverGroup = parcel.readString() ?: ""
    }

    /**
     * GET Port number method
     */
    val portNumber: String
        get() = if (portnumber.isNullOrEmpty()) "0" else portnumber!!

    /**
     * Uses the isHybrid argument, not this object's field: FREEMIUM with 0 gives true, while
     * FREEMIUM with 1, or any other user type, gives false.
     */
    fun isFreemium(userType: UserType, isHybrid: Int ) : Boolean{
        return ((userType == UserType.FREEMIUM) && (isHybrid==0))
    }

    /**
     * SET Port number method
     *
     * @param portnumber : port number
     */
    fun setPortNumber(portnumber: String?) {
        // Same normalization as the portNumber getter: null or "" stores "0", while "443" is
        // stored unchanged.
        this.portnumber = if (portnumber.isNullOrEmpty()) "0" else portnumber
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the wire format; the parcel constructor must read fields in this
     * same order, with isFilterSuccess written as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(host)
        dest.writeString(protocolIP)
        dest.writeString(hubKey)
        dest.writeString(acknowledgementServer)
        dest.writeString(protocol)
        dest.writeString(country)
        dest.writeString(portnumber)
        dest.writeString(serverType)
        dest.writeString(speedTestMethod)

        dest.writeInt(multiPort)
        dest.writeInt(ovpnObf)
        dest.writeInt(qrServer)
        dest.writeInt(ipTranslation)

        dest.writeString(configurationVersion)
        dest.writeString(configuration)
        dest.writeString(wireguardConfiguration)
        dest.writeString(nasIdentifier)
        dest.writeInt(if (isFilterSuccess) 1 else 0)
        dest.writeString(iperfClientIp)
        dest.writeString(iperfPortRange)
        dest.writeInt(iperfClientStatus)
        dest.writeInt(isExperimentServer)
        dest.writeInt(isHybrid)
        dest.writeString(tbSocketDNS)
        dest.writeString(tbSocketPort)
        dest.writeString(serverGroup)
    }

    /**
     * Named CREATOR so it compiles to the static field Android looks up when recreating a Server
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Server> {
        override fun createFromParcel(parcel: Parcel): Server {
            return Server(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for Parcel to fill when reading arrays
         * of Server.
         */
        override fun newArray(size: Int): Array<Server?> {
            return arrayOfNulls(size)
        }
    }
}
