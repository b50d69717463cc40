/*
 * One call readies a Robolectric application for the VPN SDK, to be made before the SDK is used:
 * the keystore first, then the URL settings, then faked connectivity and VPN consent.
 */
package com.lorrovia.sdk.android

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService

/** What the VPN SDK needs of its host under Robolectric, shared by the VPN tests. */
object SdkTestHost {

    /**
     * An in-memory keystore, the SDK's API and connectivity-check urls on the stand-in API server at
     * [apiBase] (the SDK reads them from ApiUrls), a validated Wi-Fi network and VPN permission given.
     */
    fun prepare(app: Application, apiBase: String) {
        FakeAndroidKeyStore.install()
        ApiUrls.setInstance(app, ApiUrls().apply {
            baseUrl = apiBase
            secondary_base_url = apiBase
            internetAvailabilityPrimaryUrl = apiBase + "generate_204"
            internetAvailabilitySecondaryUrl = apiBase + "generate_204"
            internetAvailabilityTertiaryUrl = apiBase + "generate_204"
            internetAvailabilityPublicDns = "127.0.0.1"
        })
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The default active network now reports internet, validated and Wi-Fi, so checks through
        // ConnectivityManager see a usable network.
        shadowOf(cm).setNetworkCapabilities(cm!!.activeNetwork, caps)
        // VpnService.prepare then returns null, which is the platform's answer when the app
        // already holds VPN permission.
        ShadowVpnService.setPrepareResult(null)
    }
}
