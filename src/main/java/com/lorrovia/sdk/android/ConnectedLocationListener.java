/*
 * A single-method Java interface, so Kotlin callers can pass a lambda through SAM conversion.
 */
package com.lorrovia.sdk.android;

import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.Location;

/** Told where the tunnel comes out once it is up: the location, or the error that kept it unknown. */
public interface ConnectedLocationListener {
    void onConnectedLocation(Location location, AtomException atomException);
}
