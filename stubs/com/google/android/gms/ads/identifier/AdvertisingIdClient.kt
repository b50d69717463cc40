// Stand-in for the advertising-id client (play-services-ads-identifier), which asks Google Play
// services: there is none here, so the id is the all-zero one that the real client gives when
// the user has limited ad tracking.
package com.google.android.gms.ads.identifier

import android.content.Context

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = Info("00000000-0000-0000-0000-000000000000", true)
}
