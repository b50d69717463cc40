// Stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which no registry serves. An ad
// network is not rebuilt: this plain stand-in initialises at once and never fills an ad request.
package com.yandex.mobile.ads.common;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
