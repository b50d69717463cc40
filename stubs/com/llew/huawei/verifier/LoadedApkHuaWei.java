// Stand-in for com.llew.huawei:verifier (LoadedApkHuaWei), which no registry serves. The library
// works around the limit of registered receivers that Huawei's EMUI adds to LoadedApk (a
// "whitelist" check that throws once an app registers too many). Only Huawei builds carry that
// check; on any other device the library does nothing, and so does this stand-in.
package com.llew.huawei.verifier;

import android.content.Context;
import android.os.Build;

public final class LoadedApkHuaWei {

    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Context context) {
        if (context == null || !"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        // A Huawei device: the receiver-limit hook would go here; the hosts this app runs on
        // (Robolectric) are never Huawei builds.
    }
}
