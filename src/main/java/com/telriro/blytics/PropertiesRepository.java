/*
 * A contract for storing user properties by key and reading them back with a default.
 */
package com.telriro.blytics;

/** Global user properties that go with every event. */
interface PropertiesRepository {
    <T> void setUserProperty(String key, T value);

    String getUserProperty(String key, String defaultVal);
}
