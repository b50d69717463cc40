/*
 * Carries a log entry to the backend as a Gson-serialized body. Only type is required, and the
 * device fields default exactly as in CrashBody.
 */
package code.network.api

import android.os.Build
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * The screen, category, action, label and value fields default to empty strings rather than null,
 * so Gson still serializes them as empty values when unused. app_version is again the fixed
 * literal 518.
 */
data class LogBody(
    @SerializedName("mobile_log_id") var mobileLogId: Int = 0,
    @SerializedName("type") var type: String,
    @SerializedName("device_manufacture") var deviceManufacture: String = Build.MANUFACTURER,
    @SerializedName("device_model") var deviceModel: String = Build.MODEL,
    @SerializedName("device_id") var deviceId: String = Tools.W(),
    @SerializedName("device_locale") var deviceLocale: String = Locale.getDefault().language,
    @SerializedName("android_sdk_version") var androidSdkVersion: Int = Build.VERSION.SDK_INT,
    @SerializedName("app_version") var appVersion: Int = 518,
    @SerializedName("screen_name") var screenName: String = "",
    @SerializedName("category") var category: String = "",
    @SerializedName("action") var action: String = "",
    @SerializedName("label") var label: String = "",
    @SerializedName("value") var value: String = "",
    @SerializedName("log") var log: String = ""
)
