// Stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which no registry serves. An ad
// network is not rebuilt: this plain stand-in initialises at once and never fills an ad request.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface InterstitialAdEventListener {

    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError adRequestError);

    void onAdShown();

    void onAdDismissed();

    void onAdClicked();

    void onImpression(ImpressionData impressionData);

    void onLeftApplication();

    void onReturnedToApplication();
}
