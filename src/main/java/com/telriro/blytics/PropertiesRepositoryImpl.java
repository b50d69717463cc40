/*
 * Stores user properties as strings in one SharedPreferences file opened with mode 0
 * (MODE_PRIVATE), adding the prefix "blytics_user." to keys on write.
 */
package com.telriro.blytics;

import android.content.Context;
import android.content.SharedPreferences;

class PropertiesRepositoryImpl implements PropertiesRepository {
    private final SharedPreferences prefs;

    public PropertiesRepositoryImpl(Context context) {
        this.prefs = context.getSharedPreferences("com.telriro.blytics.properties.global", 0);
    }

    @Override
    public <T> void setUserProperty(String key, T value) {
        putValue("blytics_user." + key, value);
    }

    public <T> void putValue(String key, T value) {
        // String.valueOf stores a null value as "null", and apply writes in the background.
        this.prefs.edit().putString(key, String.valueOf(value)).apply();
    }

    @Override
    public String getUserProperty(String key, String defaultVal) {
        return this.prefs.getString(key, defaultVal);
    }
}
