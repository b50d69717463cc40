/*
 * Gives access to the Yandex and AdMob ad manager instances from one object.
 */
package code.utils.interfaces;

import code.utils.managers.AdsManagerAdMob;
import code.utils.managers.AdsManagerYandex;

public interface IGetAdsManagers {
    AdsManagerYandex getAdsManagerYandex();

    AdsManagerAdMob getAdsManagerAdMob();
}
