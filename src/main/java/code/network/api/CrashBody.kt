/*
 * Carries a crash report to the backend as a Gson-serialized body, keyed by the @SerializedName
 * names. Callers must supply type and log; every other field has a default.
 */
package code.network.api

import android.os.Build
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Device defaults are evaluated on each construction, so the locale reflects the moment the object
 * is built. appVersion is a fixed literal and is not read from the installed package.
 */
data class CrashBody(
    @SerializedName("crash_log_id") var crashLogId: Int = 0,
    @SerializedName("type") var type: String,
    @SerializedName("device_manufacture") var deviceManufacture: String = Build.MANUFACTURER,
    @SerializedName("device_model") var deviceModel: String = Build.MODEL,
    @SerializedName("device_id") var deviceId: String = Tools.W(),
    @SerializedName("device_locale") var deviceLocale: String = Locale.getDefault().language,
    @SerializedName("android_sdk_version") var androidSdkVersion: Int = Build.VERSION.SDK_INT,
    @SerializedName("app_version") var appVersion: Int = 518,
    @SerializedName("log") var log: String
)
