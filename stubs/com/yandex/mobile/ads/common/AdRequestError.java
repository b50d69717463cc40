// Stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which no registry serves. An ad
// network is not rebuilt: this plain stand-in initialises at once and never fills an ad request.
package com.yandex.mobile.ads.common;

public final class AdRequestError {

    public static final int CODE_NO_FILL = 4;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AdRequestError(code=" + code + ", description=" + description + ")";
    }
}
