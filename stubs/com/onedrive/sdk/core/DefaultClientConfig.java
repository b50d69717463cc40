// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, onedrive-sdk-android), which no registry serves
// any more and whose sign-in (MSA/ADAL) needs a Microsoft account on a device.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;

public class DefaultClientConfig implements IClientConfig {
    private final MSAAuthenticator msaAuthenticator;
    private final ADALAuthenticator adalAuthenticator;

    private DefaultClientConfig(MSAAuthenticator msaAuthenticator, ADALAuthenticator adalAuthenticator) {
        this.msaAuthenticator = msaAuthenticator;
        this.adalAuthenticator = adalAuthenticator;
    }

    public static IClientConfig createWithAuthenticators(MSAAuthenticator msaAuthenticator,
                                                         ADALAuthenticator adalAuthenticator) {
        // Holds only the two authenticators; the SDK's config also supplies an HTTP provider,
        // serializer, executors and logger.
        return new DefaultClientConfig(msaAuthenticator, adalAuthenticator);
    }

    @Override
    public MSAAuthenticator getMsaAuthenticator() {
        return msaAuthenticator;
    }

    @Override
    public ADALAuthenticator getAdalAuthenticator() {
        return adalAuthenticator;
    }
}
