/*
 * One action-log entry, serialized by Gson under the keys given; only reason may be null.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

data class ActionLogBody(
		@SerializedName("type_action") var adActionType: String,
		@SerializedName("showed_ad") var adShowed: Int,
		@SerializedName("reason") var reason: String?,
		@SerializedName("type_open_app") var appOpenType: String
)
