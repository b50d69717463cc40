// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, onedrive-sdk-android), which no registry serves
// any more and whose sign-in (MSA/ADAL) needs a Microsoft account on a device.
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

/**
 * Sign-in needs the Microsoft account screens, which this host has not: the account counts as
 * signed in when the "app.onedrive.store" setting names the folder its drive is kept in (runs and
 * tests set it); otherwise loginAndBuildClient reports the failure to the callback.
 */
public class OneDriveClient {
    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            if (config == null) throw new IllegalStateException("No client config");
            String store = System.getProperty("app.onedrive.store");
            if (store == null) callback.failure(new ClientException("OneDrive sign-in is not available", null));
            else callback.success(new OneDriveFolderStore(new java.io.File(store)));
        }
    }
}
