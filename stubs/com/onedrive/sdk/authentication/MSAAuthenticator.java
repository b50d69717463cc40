// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, onedrive-sdk-android), which no registry serves
// any more and whose sign-in (MSA/ADAL) needs a Microsoft account on a device.
package com.onedrive.sdk.authentication;

/**
 * Has no init, login or logout.
 */
public abstract class MSAAuthenticator {
    public abstract String getClientId();

    public abstract String[] getScopes();
}
