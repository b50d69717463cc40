/*
 * Holds the parsed reply; both fields start null and stay null until filled, so readers must check
 * them.
 */
package com.lorrovia.sdk.android

import com.lorrovia.sdk.android.data.model.Header

/** The reseller's remote config file (remoteconfig.json): a reply header and the settings. */
class RemoteConfigResponse {
    var header: Header? = null
    var body: RemoteConfig? = null
}
