/*
 * Holds an account record that Gson maps from snake_case JSON keys. Every field has a default, so
 * an instance can also be built with no arguments.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

data class Account(
		@SerializedName("id") var id: Int = 0,
		@SerializedName("access_token") var serverToken: String = "",
		@SerializedName("email") val email: String = "",
		@SerializedName("avatar") var avatar: String = "",
		@SerializedName("name") var name: String = "",
		@SerializedName("language_code") val languageCode: String = "",
		@SerializedName("time_zone") var timeZone: Int = 0,
		@SerializedName("vpn_plan_offer_id") var vpnPlanOfferId: Int = 0,
		@SerializedName("vpn_plan_exp_date") var vpnPlanExpDate: Long = 0L
)
