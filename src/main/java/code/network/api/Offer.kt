package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * A VPN plan offer: storeId is the Play product id, vipDays the plan length in months.
 */
data class Offer(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("store_id") val storeId: String = "",
    @SerializedName("vip_days") val vipDays: Int = 0,
    @SerializedName("price") val price: Double = 0.0
)
