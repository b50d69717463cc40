/*
 * Decides whether ads may be enabled by running config, install-source, country, purchase and
 * install-age checks in a fixed order, then initializes ads through the subclass's initAds.
 * tryInit reruns the check on each call and caches its result in available. It skips init when the
 * app is not ready, when already initialized, or when checks fail and forceInit is off. The first
 * failing check stores its reason, which canShow later reads. Only setInitialized changes
 * initialized, so subclasses must call it themselves once their ads are set up.
 */
package code.utils.managers;

import android.app.Activity;

import code.utils.Preferences;
import code.utils.consts.ConstsKt;
import code.utils.tools.Tools;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class BaseAdsManagerStatic implements IAdsManagerStatic {

    private boolean initialized;
    private boolean available;
    private final boolean forceInit;
    /**
     * NOT_INIT is not among the blocking types in canShow, so before any check canShow(false)
     * returns true.
     */
    private AdFailReason failReason = new AdFailReason(AdFailReason.Type.NOT_INIT);

    public BaseAdsManagerStatic(boolean forceInit) {
        this.forceInit = forceInit;
    }

    /**
     * The first failing check stores its reason and returns false; a full pass returns true but
     * leaves the previous failReason in place. Any exception, including one from subclass getters,
     * yields CHECK_IS_AD_ON_ERROR.
     */
    public boolean checkIsAdsAvailable() {
        Tools.Static.log(getTAG(), "checkIsAdsAvailable()");
        try {
            int minDays = getMinDays();
            // -1 means ads are switched off in the config
            if (minDays == -1) {
                setFailReason(new AdFailReason(AdFailReason.Type.AD_OFF_ON_CONFIG));
                return false;
            }
            // Debug builds skip the install-source check, and an empty installer list disables it
            // too.
            if (!ConstsKt.isDebug()) {
                Collection<String> installerPackages = getInstallerPackages();
                if (!installerPackages.isEmpty() && !CollectionsKt.contains(installerPackages, Tools.Static.getInstallerPackageName("com.belreren"))) {
                    setFailReason(new AdFailReason(AdFailReason.Type.NOT_VERIFIED_INSTALL_SOURCE));
                    return false;
                }
            }
            List<String> blockedCountries = getBlockedCountries();
            if (!blockedCountries.isEmpty()) {
                String country = Preferences.Static.getCountryCode();
                // A null country code is treated as not blocked.
                if (country != null && blockedCountries.contains(country)) {
                    setFailReason(new AdFailReason(AdFailReason.Type.BLOCKED_COUNTRY));
                    return false;
                }
            }
            if (Preferences.Static.isAdsDisabledByPurchase()) {
                setFailReason(new AdFailReason(AdFailReason.Type.PURCHASED_DISABLE_ADS));
                return false;
            }
            // whole days passed since install must reach the configured minimum
            if (Tools.Static.getTimeFromInstall() / 86400000L < minDays) {
                setFailReason(new AdFailReason(AdFailReason.Type.NOT_ENOUGH_DAY));
                return false;
            }
            return true;
        } catch (Throwable e) {
            Tools.Static.logE(getTAG(), "ERROR!!! checkIsAdsAvailable()", e);
            setFailReason(new AdFailReason(AdFailReason.Type.CHECK_IS_AD_ON_ERROR));
            return false;
        }
    }

    @Override
    public void tryInit (Activity activity) {
        Tools.Static.log(getTAG(), "tryInit(" + activity + ")");

        // Returning here leaves available at its previous value.
        if (!Tools.Static.isAppReady()) return;

        available = checkIsAdsAvailable();

        // forceInit lets initialization go ahead even when the checks fail.
        if (!forceInit && !available) return;

        if (initialized) return;

        initAds(activity);
    }

    public final boolean canShow(boolean ignoreAlreadyDontAskAction) {
        // Passing true always returns false, since rez starts false and the switch is skipped.
        // Passing false returns false only for the listed types; NOT_INIT, CHECK_IS_AD_ON_ERROR
        // and any other type keep it true.
        boolean rez = !ignoreAlreadyDontAskAction;

        if (!ignoreAlreadyDontAskAction && (failReason != null && failReason.getType() != null)) {
            switch (failReason.getType()) {
                case AD_OFF_ON_CONFIG:
                case NOT_VERIFIED_INSTALL_SOURCE:
                case BLOCKED_COUNTRY:
                case PURCHASED_DISABLE_ADS:
                case NOT_ENOUGH_DAY:
                case INTERSTITIAL_AD_OFF_ON_CONFIG:
                case INTERSTITIAL_AD_CAN_NOT_SHOW_MORE:
                    rez = false;
                    break;
            }
        }

        return rez;
    }

    public final AdFailReason getFailReason() {
        return failReason;
    }

    public void setFailReason (AdFailReason failReason) {
        // Logs the type name, or null when the reason or its type is missing.
        Tools.Static.log(getTAG(), "setAdFailReason(" + (failReason != null ? (failReason.getType() != null ? failReason.getType().name() : null) : null) + ")");

        this.failReason = failReason;
    }

    protected final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public final boolean getForceInit() {
        return forceInit;
    }

    public final boolean getAvailable() {
        return available;
    }
}
