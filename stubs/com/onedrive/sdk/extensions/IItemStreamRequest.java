// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, onedrive-sdk-android), which no registry serves
// any more and whose sign-in (MSA/ADAL) needs a Microsoft account on a device.
package com.onedrive.sdk.extensions;

import java.io.InputStream;

public interface IItemStreamRequest {
    InputStream get();

    Item put(byte[] fileContents);
}
