/*
 * Sends a single campaign attribution request per install to Google's ad services endpoint and
 * reports the outcome as analytics events. Construction starts a coroutine on the IO dispatcher
 * that waits for the consent result and then runs makeAttributionRequest. That method gathers the
 * advertising ID, an IP address, a user agent, the app version and a timestamp, then calls the
 * Retrofit API, which is built lazily. The PH_ATTR_SENT preference is the shared state: it is set
 * only after a 2xx response, so any earlier failure lets a later construction try again.
 */
package com.telriro.premiumhelper.attribution

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.consent.ConsentManager
import com.telriro.premiumhelper.consent.ConsentResult
import java.net.NetworkInterface
import java.net.URL
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

internal class AttributionManager(
    phScope: CoroutineScope,
    private val application: Application,
    private val configuration: Configuration,
    private val preferences: Preferences,
    private val analytics: Analytics,
    private val consentManager: ConsentManager
) {

    companion object {
        /**
         * Preference key that becomes true once a successful HTTP response has been received; it
         * is never reset here.
         */
        private const val PREF_ATTR_SENT = "PH_ATTR_SENT"
    }

    /**
     * Lazy, so the Retrofit and OkHttp objects are built only when a request actually goes out,
     * not when attribution is disabled, already sent or missing parameters.
     */
    private val apiLazy: Lazy<AttributionApi> = lazy { createAttributionApi() }


    init {
        Timber.d("[AttributionManager] init")

        // Only an explicit false stops the work; any other configuration value lets the request go
        // ahead.
        if (configuration[BuildConfig.PH_CAMPAIGN_ATTRIBUTION_ENABLED] == false) {
            Timber.d("[AttributionManager] Campaign attributions disabled in config. Return.")
        } else {
            phScope.launch(Dispatchers.IO) {
                // Suspends until consent is resolved; the kind of result later sets the eea field
                // of the request.
                val consentResult = consentManager.awaitConsentResult()

                makeAttributionRequest(consentResult)
            }
        }
    }

    private fun isAttributionSent(): Boolean =
        preferences.readBoolean(PREF_ATTR_SENT, false)

    private fun createAttributionApi(): AttributionApi {
        // The logging interceptor at BODY level logs full request and response headers and bodies.
        // callTimeout caps the whole call at 30 seconds, on top of the separate connect and read
        // limits.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://www.googleadservices.com/")
            .addConverterFactory(GsonConverterFactory.create()) // Конвертер для JSON
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(
                        HttpLoggingInterceptor().apply {
                            level = HttpLoggingInterceptor.Level.BODY // Логи запросов
                        }
                    )
                    .connectTimeout(30, TimeUnit.SECONDS) // Таймаут соединения
                    .readTimeout(30, TimeUnit.SECONDS)    // Таймаут чтения данных
                    .callTimeout(30, TimeUnit.SECONDS)
                    .build()
            )
            .build()

        return retrofit.create(AttributionApi::class.java)
    }

    private fun getTimestamp(): String {
        val instant = Instant.now()
        // Seconds, a dot, then microseconds, e.g. epochSecond 12 and nano 345678900 give
        // "12.345678".
        return "${instant.epochSecond}.${instant.nano / 1000}"
    }

    private fun getUserAgent(): String {
        val packageName = application.packageName
        val osVersion = "Android ${Build.VERSION.RELEASE}"
        val locale = java.util.Locale.getDefault().toString()
        val model = Build.MODEL
        val build = "Build/${Build.ID}"

        // The OS string appears twice, e.g. "com.example/Android 13 (Android 13; en_US; M1;
        // Build/ABC1)".
        return "$packageName/$osVersion ($osVersion; $locale; $model; $build)"
    }

    /**
     * A blocking call, so it runs here only from the IO coroutine; any exception yields null,
     * which later ends the request as insufficient params.
     */
    private fun getAdvertisingId(): String? = try {
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
        Timber.d("[AttributionManager] getAdvertisingId. Result = ${adInfo.id}")
        adInfo.id
    } catch (e: Exception) {
        Timber.e(e, "[AttributionManager] Failed to getAdvertisingId")
        null
    }

    private fun getAttributionApi(): AttributionApi = apiLazy.value

    private fun getLocalIpAddress(): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            // Returns the first non-loopback address in the platform's enumeration order, which
            // can be IPv6 or link-local; exceptions and the no-match case both give null.
            for (networkInterface in interfaces) {
                val addresses = networkInterface.inetAddresses
                for (address in addresses) {
                    if (!address.isLoopbackAddress) {
                        Timber.d("[AttributionManager] getLocalIpAddress. Result = ${address.hostAddress}")
                        return address.hostAddress as String?
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "[AttributionManager] Failed to getLocalIpAddress")
        }
        Timber.d("[AttributionManager] getLocalIpAddress. Result = null")

        return null
    }

    private fun getPublicIpAddress(): String? {
        try {
            // A blocking HTTP GET whose trimmed body is taken as the public IP; any failure gives
            // null so the caller falls back to the local address.
            val response = URL("https://api.ipify.org").readText().trim()
            Timber.d("[AttributionManager] getPublicIPAddress. Result = $response")
            return response
        } catch (e: Exception) {
            Timber.e(e, "[AttributionManager] Failed to getPublicIPAddress")
        }
        return null
    }

    private fun handleResponse(response: AttributionResponse?, rawResponse: Response) {
        // A null body after a 2xx response is logged with the raw HTTP status message.
        if (response == null) {
            analytics.logEvent(
                "campaign_bad_response", mapOf(
                    "response" to rawResponse.message.toString()
                )
            )
            return
        }

        analytics.logEvent("campaign_valid_response", mapOf("response" to response.toString()))

        if (!response.attributed) {
            analytics.logEvent("campaign_not_attributed")
            return
        }

        // Only the first ad event is reported; an empty list returns without a campaign_attributed
        // event.
        val adEvent = response.adEvents.firstOrNull() ?: return

        analytics.logEvent(
            "campaign_attributed", mapOf(
                "ad_event_id" to adEvent.adEventId,
                "conversion_metric" to adEvent.conversionMetric,
                "campaign_type" to adEvent.campaignType,
                "campaign_id" to adEvent.campaignId,
                "campaign_name" to adEvent.campaignName,
                "ad_type" to adEvent.adType,
                "external_customer_id" to adEvent.externalCustomerId,
                "location" to adEvent.location,
                "network_type" to adEvent.networkType,
                "network_subtype" to adEvent.networkSubtype,
                "ad_group_id" to adEvent.adGroupId
            )
        )
    }

    private fun markAttributionSent() {
        preferences.write(PREF_ATTR_SENT, true)
    }

    private suspend fun makeAttributionRequest(consentResult: ConsentResult) {
        Timber.d("[AttributionManager] makeAttributionRequest")
        // Once the flag is set, later launches stop here before logging ph_open or doing any
        // network work.
        if (isAttributionSent()) {
            Timber.d("[AttributionManager] attributes were sent before. Return")
            return
        }

        analytics.logEvent("ph_open")
        // An empty configured link becomes null, so the check below treats it like a missing
        // value.
        val rdlink = configuration[BuildConfig.PH_CAMPAIGN_ATTRIBUTION_LINK].ifEmpty { null }

        val adId = getAdvertisingId()

        // Both the advertising ID and the link are required; without either, no request is sent
        // and nothing is marked as sent, so the next launch checks again.
        if (adId.isNullOrEmpty() || rdlink.isNullOrEmpty()) {
            Timber.w("[AttributionManager] Insufficient params:linkId=$rdlink,rdid=$adId")
            analytics.logEvent(
                "campaign_insufficient_params", mapOf(
                    "rdid" to adId,
                    "linkId" to rdlink
                )
            )
            return
        }

        val userAgent = getUserAgent()
        // The public IP is preferred, with the local address as fallback; if both are null the
        // header gets an empty string.
        val ipAddress = getPublicIpAddress() ?: getLocalIpAddress()
        val packageInfo = application.packageManager.getPackageInfo(
            application.packageName,
            PackageManager.GET_META_DATA
        )
        val versionName = packageInfo.versionName

        // 1 unless the consent manager reported that no consent was required
        val tut = if (consentResult is ConsentResult.NotRequired) 0 else 1
        val timestamp = getTimestamp()

        try {
            Timber.d("[AttributionManager] Sending request")

            // appVersion and sdkVersion both carry the app's versionName, each falling back to an
            // empty string.
            val response = getAttributionApi().attribute(
                userAgent = userAgent,
                forwardedFor = ipAddress ?: "",
                appVersion = versionName ?: "",
                linkId = rdlink,
                advertisingId = adId,
                eea = tut,
                osVersion = Build.VERSION.RELEASE,
                sdkVersion = packageInfo.versionName ?: "",
                timestamp = timestamp,
            )
            if (response.isSuccessful) {
                // Marked before the body is handled, so a null body or a not-attributed result
                // still counts as done.
                markAttributionSent()
                handleResponse(response.body(), response.raw())
            } else {
                // Non-2xx responses leave the flag unset; the error body is read as text and
                // logged.
                val error = response.errorBody()?.string()
                Timber.w("[AttributionManager] Not a success response:$error")
                analytics.logEvent("campaign_network_error", mapOf("response" to error))
            }
        } catch (e: Exception) {
            Timber.e(e, "[AttributionManager] Failed to send request.")
            // Catches network failures, timeouts and body conversion errors from the call, logging
            // the exception message.
            analytics.logEvent("campaign_attribution_crash", mapOf("msg" to e.message))
        }
    }

}
