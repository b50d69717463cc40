/*
 * Gson and Moshi both map the snake_case keys to these fields, so renaming a key means changing
 * both annotations. Every list is nullable and stays null when its key is missing, which is why
 * OfflineInventoryProvider reads each one through orEmpty or a null check. The same class holds a
 * partial reply and the full file. A null list therefore says only that this JSON did not carry
 * it, not that the inventory has none.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The inventory: what the Atom API answers for each inventory call (each fills the lists it is
 * about), and the whole of it in the SDK's local copy (localdata.json).
 */
class InventoryBody {
    @SerializedName("reseller_id")
    @Json(name = "reseller_id")
    var resellerId: Int? = null

    @SerializedName("countries")
    @Json(name = "countries")
    var countries: List<InventoryCountry>? = null

    @SerializedName("cities")
    @Json(name = "cities")
    var cities: List<InventoryCity>? = null

    @SerializedName("channels")
    @Json(name = "channels")
    var channels: List<InventoryChannel>? = null

    @SerializedName("protocols")
    @Json(name = "protocols")
    var protocols: List<InventoryProtocol>? = null

    @SerializedName("data_centers")
    @Json(name = "data_centers")
    var dataCenters: List<InventoryDataCenter>? = null

    @SerializedName("ovpn_configuration")
    @Json(name = "ovpn_configuration")
    var ovpnConfiguration: List<InventoryOvpnConfiguration>? = null

    @SerializedName("acknowledgement_server")
    @Json(name = "acknowledgement_server")
    var acknowledgementServer: List<InventoryAcknowledgementServer>? = null

    @SerializedName("smart_connect")
    @Json(name = "smart_connect")
    var smartConnect: List<InventorySmartConnect>? = null

    /**
     * Used by getDefaultCountryFromPolicy only when no policy is held in memory from the separate
     * policy file.
     */
    @SerializedName("default_policy")
    @Json(name = "default_policy")
    var defaultPolicy: PolicyJsonResponse? = null

    @SerializedName("default_account")
    @Json(name = "default_account")
    var defaultAccount: DefaultAccount? = null

    /**
     * Stays false unless the JSON sets it, because the property has a default.
     */
    @SerializedName("is_staging")
    @Json(name = "is_staging")
    var isStaging: Boolean = false

    /**
     * Has no name annotations, so the JSON keys must be exactly username and password.
     * getDefaultAccount ignores the account unless both values are non-empty.
     */
    class DefaultAccount {
        var username: String? = null
        var password: String? = null
    }
}
