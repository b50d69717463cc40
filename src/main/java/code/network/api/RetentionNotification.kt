package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * Retention reminder: shown once in periodDays, between timeStart and timeEnd ("HH:mm").
 */
data class RetentionNotification(
    @SerializedName("text") var text: String = "",
    @SerializedName("period_days") var periodDays: Int = 1,
    @SerializedName("time_start") var timeStart: String = "",
    @SerializedName("time_end") var timeEnd: String = ""
)
