// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, onedrive-sdk-android), which no registry serves
// any more and whose sign-in (MSA/ADAL) needs a Microsoft account on a device.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Permission {
    /**
     * Only the raw JSON is kept, unlike the SDK's Permission, which also exposes fields such as
     * link.
     */
    private JsonObject rawObject;

    public Permission(JsonObject rawObject) {
        this.rawObject = rawObject;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
