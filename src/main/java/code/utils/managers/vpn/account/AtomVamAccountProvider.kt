package code.utils.managers.vpn.account

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import code.utils.Preferences
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Provides one VPN account per device uuid. The account is cached in VpnAccountStore and
 * provisioned, recovered or extended through the API when the cache can't be used.
 */
class AtomVamAccountProvider(
    context: Context,
    private val proxyInterceptor: () -> Interceptor
) : VpnAccountProvider {

    companion object Static : ITagImpl {
        /** System property that points the account API elsewhere (runs and tests: the stand-in on 127.0.0.1). */
        const val API_HOST_PROPERTY = "app.vpn.account_api_host"
        private val API_HOST: String
            get() = (System.getProperty(API_HOST_PROPERTY) ?: "https://atomapi.com").removeSuffix("/")
        /**
         * A cached account is reused only while more than this remains before expiry. syncAccount
         * extends any account with less than this left.
         */
        private val accountLifetimeMillis = TimeUnit.DAYS.toMillis(30)

        /** Check that the link is relative to client auth api. */
        fun isAccessTokenUrl(url: String): Boolean {
            // Plain prefix match against the token endpoint, so query strings and subpaths also
            // match.
            return url.startsWith("$API_HOST/auth/v2/accessToken")
        }

        /** Check that the link is relative to client api. */
        fun isAccountUrl(url: String): Boolean {
            return url.startsWith(API_HOST)
        }
    }

    private val appContext = context.applicationContext
    private val store = VpnAccountStore(appContext)
    /**
     * Serializes getAccount, so concurrent callers never generate or extend twice. accessToken and
     * accessTokenExpiry are only touched under this lock.
     */
    private val mutex = Mutex()
    /**
     * proxyInterceptor is invoked once, on the first request.
     */
    private val httpClient by lazy { createHttpClient() }
    private var accessToken: String? = null
    /**
     * Zero forces a token fetch on first use.
     */
    private var accessTokenExpiry = 0L

    /** Returns an api account bound to device */
    override suspend fun getAccount(): VpnAccount = mutex.withLock {
        // OkHttp execute() and the preferences reads block, so they run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val uuid = buildUuid()
            val cached = store.loadAccount(uuid)
            // Example: 40 days left returns the cache, while 20 days left (or a stale flag) goes
            // to the API.
            if (cached != null && !store.isStale && cached.expiresAt - currentTimeMillis() > accountLifetimeMillis){
                cached
            } else {
                try {
                    // Saving also clears the stale flag.
                    syncAccount(cached).also(store::saveAccount)
                } catch (e: VpnAccountException) {
                    // Unless the request was rejected, the cached account is used while it is neither stale nor expired
                    if (e.reason == VpnAccountException.Reason.REJECTED
                        || cached == null
                        || store.isStale
                        || cached.expiresAt <= currentTimeMillis()
                    ) {
                        throw e
                    }
                    cached
                }
            }
        }
    }

    /**
     * Forces the next getAccount to sync, and stops a failed sync from falling back to the cache.
     */
    override fun markStale() {
        Tools.logI(TAG, "markStale()")
        store.isStale = true
    }

    /**
     * Device id derived from the package name and ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    private fun getDeviceUuid(): String {
        // A null or blank ANDROID_ID falls back to a stored id, so the uuid still exists.
        val androidId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }
            ?: Preferences.getFallbackDeviceId()
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("${appContext.packageName}:$androidId".toByteArray(Charsets.UTF_8))
        // The SHA-256 hex string is 64 chars. Taking 40 gives a 44-char id with the prefix.
        return "cav-" + digest.joinToString("") { "%02x".format(it) }.take(40)
    }

    /** Returns the device id with the generation suffix */
    private fun buildUuid(): String {
        val generation = store.generation
        // Generation 0 adds no suffix, so the uuid is unchanged until the first bump. Generation 2
        // gives "<id>-g2".
        return getDeviceUuid() + if (generation > 0) "-g$generation" else ""
    }

    private fun createDateFormat(): SimpleDateFormat {
        // UTC keeps day-precision dates from shifting with the device zone. A new instance per
        // call avoids sharing SimpleDateFormat, which is not thread-safe.
        return SimpleDateFormat("dd-MM-yyyy", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * [PUT] /vam/v2/enable
     * Enable the created VPN account.
     */
    private fun enableAccount(username: String) {
        callApi(
            Request.Builder()
                .url("$API_HOST/vam/v2/enable")
                .put(
                    FormBody.Builder()
                        .add("vpnUsername", username)
                        .build()
                )
        )
    }

    /**
     * Executes request
     * @return response body. Throws exception if server returns error
     */
    private fun execute(request: Request): JSONObject {
        // Only transport failures become NETWORK. The HTTP status itself is never checked here.
        val (httpCode, raw) = try {
            httpClient.newCall(request).execute().use { response ->
                response.code to (response.body?.string() ?: "")
            }
        } catch (e: IOException) {
            throw VpnAccountException(VpnAccountException.Reason.NETWORK, message = e.message, cause = e)
        }

        // A body that is not JSON (for example a proxy error page) is reported as UNAVAILABLE.
        val json = try {
            JSONObject(raw)
        } catch (e: Exception) {
            null
        }
        val header = json?.optJSONObject("header")
        if (json == null || header == null) {
            Tools.logE(TAG, "!!ERROR ${request.method} ${request.url.encodedPath} http=$httpCode not a VAM response: ${raw.take(300)}")
            throw VpnAccountException(VpnAccountException.Reason.UNAVAILABLE, httpCode, message = "HTTP $httpCode")
        }
        // response_code == 1 means success, any other value is an API error
        val responseCode = header.optInt("response_code", -1)
        if (responseCode != 1) {
            // Falls back to response_code when the header has no separate code.
            val code = header.optInt("code", responseCode)
            val message = header.optString("message")
            Tools.logE(TAG, "!!ERROR ${request.method} ${request.url.encodedPath} code=$code $message")
            // syncAccount uses this username to recover an existing account.
            val existingUsername = json.optJSONObject("body")
                ?.optString("vpnUsername")?.takeIf { it.isNotBlank() }
            throw VpnAccountException(VpnAccountException.Reason.REJECTED, code, message, existingUsername)
        }
        return json.optJSONObject("body") ?: JSONObject()
    }

    /**
     * [PUT] /vam/v2/extend
     * Extend the expiry date of the created VPN account.
     */
    private fun extendAccount(username: String, until: Long) {
        callApi(
            Request.Builder()
                .url("$API_HOST/vam/v2/extend")
                .put(
                    FormBody.Builder()
                        .add("vpnUsername", username)
                        .add("extensionDate", formatDate(until))
                        .build()
                )
        )
    }

    private fun formatDate(time: Long): String {
        return createDateFormat().format(time)
    }

    /**
     * [POST] /vam/v2/generate
     * Generate a new VPN account.
     */
    private fun generateAccount(uuid: String): VpnAccount {
        // Asks for a 365-day account. The expiry comes from the response, not from this period.
        val body = callApi(
            Request.Builder()
                .url("$API_HOST/vam/v2/generate")
                .post(
                    FormBody.Builder()
                        .add("uuid", uuid)
                        .add("period", "365")
                        .build()
                )
        )
        return VpnAccount(
            uuid = uuid,
            username = body.getString("vpnUsername"),
            password = body.getString("vpnPassword"),
            expiresAt = parseExpiry(body.getString("expiryDate"))
        )
    }

    private fun callApi(request: Request.Builder): JSONObject {
        // May issue the token request first, so one call can make two HTTP requests.
        return execute(request.header("X-AccessToken", getAccessToken()).build())
    }

    /**
     * [POST] /auth/v2/accessToken
     * Generate Access Token for access to Atom API V2.
     */
    private fun getAccessToken(): String {
        val cached = accessToken
        if (cached != null && currentTimeMillis() < accessTokenExpiry) {
            return cached
        }
        val body = execute(
            // no access token header in this request
            Request.Builder()
                .url("$API_HOST/auth/v2/accessToken")
                .post(
                    FormBody.Builder().add("grantType", "secret").build()
                )
                .build()
        )
        val token = body.getString("accessToken")
        // Example: with the default of 3600 s, the token is reused for 3,300,000 ms (55 minutes).
        // Any expiry of 300 s or less means a new token on every call.
        val expirySeconds = body.optLong("expiry", 3600)
        accessToken = token
        // Refresh the token five minutes before the server expiry
        accessTokenExpiry = currentTimeMillis() + TimeUnit.SECONDS.toMillis(expirySeconds) -
                TimeUnit.MINUTES.toMillis(5)
        return token
    }

    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(proxyInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    private fun currentTimeMillis(): Long = System.currentTimeMillis()

    private fun parseExpiry(value: String): Long {
        // The date is read as midnight UTC of that day.
        return createDateFormat().parse(value)?.time
            ?: throw VpnAccountException(VpnAccountException.Reason.REJECTED, message = "bad expiryDate $value")
    }

    /**
     * Recovers from the 60001/60002 errors:
     * without a username the uuid generation is bumped and a new account is generated;
     * with a username the account is enabled (on 60002), extended by 365 days and generated again.
     */
    private fun recoverAccount(username: String?, code: Int): VpnAccount {
        Tools.logE(TAG, "recoverUnusableAccount(username=${username != null}, code=$code)")
        // Bumping the generation changes the uuid for every later call. The account stored under
        // the old uuid no longer loads.
        if (username == null) {
            // a new account should be created
            store.generation++
            return generateAccount(buildUuid())
        } else {
            // Only 60002 needs enabling before the extension.
            if (code == 60002) enableAccount(username)
            extendAccount(username, currentTimeMillis() + TimeUnit.DAYS.toMillis(365))
        }
        // fetch the account again after enabling and extending it
        return generateAccount(buildUuid())
    }

    /**
     * [POST] /vam/v2/generate
     * If the account is unusable, attempts to recover it,
     * then extends it when less than 30 days of its lifetime remain
     */
    private fun syncAccount(cached: VpnAccount?): VpnAccount {
        Tools.logI(TAG, "sync(cached=${cached != null})")
        val account = try {
            generateAccount(buildUuid())
        } catch (e: VpnAccountException) {
            // Only 60001/60002 are recoverable. Every other error reaches getAccount.
            if (e.code == 60001 || e.code == 60002) {
                // Prefers the username from the error body, then the cached one.
                val username = e.username ?: cached?.username
                recoverAccount(username, e.code)
            } else {
                throw e
            }
        }

        // If the remaining lifetime is shorter, extend the account for another 365 days
        if (account.expiresAt - currentTimeMillis() < accountLifetimeMillis) {
            val newExpiry = currentTimeMillis() + TimeUnit.DAYS.toMillis(365)
            extendAccount(account.username, newExpiry)
            return account.copy(expiresAt = newExpiry)
        }
        return account
    }
}
