/*
 * One method shape for asking for servers, so the caller runs whichever request
 * VPNProperties.strategy picked without knowing which.
 */
package com.lorrovia.sdk.android.connection.speedTest;

import com.lorrovia.sdk.android.VPNCredentials;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.speedtest.SpeedTestBody;
import com.lorrovia.sdk.android.data.remote.AtomRepository;

/** How the fastest servers for a connection are asked for. */
public interface SpeedTestStrategy {
    /**
     * The result or error arrives through callback rather than a return value.
     */
    void getServers(ApiUrls apiUrls, AtomRepository atomRepository, String secretKey, VPNCredentials vpnCredentials, Callback<SpeedTestBody> callback);
}
