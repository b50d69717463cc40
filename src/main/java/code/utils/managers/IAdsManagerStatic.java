/*
 * Contract for ad managers whose subclasses supply installer, country and minimum-day rules and do
 * the actual initialization.
 */
package code.utils.managers;

import android.app.Activity;

import code.utils.interfaces.ITagImpl;

import java.util.List;

public interface IAdsManagerStatic extends ITagImpl {
    List<String> getInstallerPackages();

    List<String> getBlockedCountries();

    int getMinDays();

    void initAds(Activity activity);

    void tryInit(Activity activity);
}
