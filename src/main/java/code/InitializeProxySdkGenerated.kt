package code

import android.app.Application
import android.util.Log
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.proxysdk.ProxyBootstrap
import com.telriro.proxysdk.ProxyConfigResources
import com.telriro.proxysdk.ProxyService

/**
 * Initializes the Proxy SDK using the PremiumHelper configuration.
 *
 * Uses api_proxy_url_* and api_proxy_cloud_id from the configuration when available,
 * otherwise falls back to bundled resources (ProxyConfigResources).
 *
 * [code.ProxyInitializer] calls this once per process.
 */
fun Application.proxyServiceFromConfig(): ProxyService {

    // Read from server config, fallback to resources.
    val configuration: Configuration = PremiumHelper.getInstance().configuration

    // Each fallback argument is evaluated before the lookup, so the bundled resource is read even
    // when the configuration already holds the key.
    val proxyUrl: String = configuration.get(
        "api_proxy_url_proxy",
        ProxyConfigResources.getStringOrDefault(this, "api_proxy_url_proxy", "https://proxy.example.com")
    )
    val issueTokenUrl: String = configuration.get(
        "api_proxy_url_issuetoken",
        ProxyConfigResources.getStringOrDefault(this, "api_proxy_url_issuetoken", "https://proxy.example.com/issue")
    )
    val cloudId: Long = configuration.get(
        "api_proxy_cloud_id",
        ProxyConfigResources.getLongOrDefault(this, "api_proxy_cloud_id", 123456789012L)
    )

    return initialize(proxyUrl, issueTokenUrl, cloudId)
}

/**
 * Takes explicit values and skips the configuration lookup that proxyServiceFromConfig does.
 */
fun Application.initialize(
    proxyBaseUrl: String,
    proxyIssueUrl: String,
    cloudProjectNumber: Long
): ProxyService {
    Log.d("ProxySDK", "initializeProxySdk: proxyBaseUrl=$proxyBaseUrl, proxyIssueUrl=$proxyIssueUrl, cloudProjectNumber=$cloudProjectNumber")
    
    // The user ID is passed as a lambda, so it is read when ProxyBootstrap invokes it, not here.
    // With no user it yields an empty string.
    return ProxyBootstrap.initialize(
        this,
        proxyBaseUrl,
        proxyIssueUrl,
        cloudProjectNumber,
        { currentUserId() }
    )
}

/**
 * Gets current user ID from PremiumHelper, or an empty string if there is none.
 */
private fun currentUserId(): String = PremiumHelper.getInstance().getUserId()
