package code.utils.interfaces;

import code.utils.managers.AdsManagerAdMob;

/**
 * Interface to get the AdMob ads manager
 */
public interface IGetAdsManagerAdMob {

    AdsManagerAdMob getAdsManagerAdMob();
}
