/*
 * Both callbacks pass the round's stats together with a ConnectionDetails, so a listener can tie
 * the pings to a connection.
 */
package com.lorrovia.sdk.android.utb;

import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.sdk.android.ConnectionDetails;

/** Told of every UTB ping round and of a connection that cannot reach the internet. */
public interface UtbListener {
    void onPingStats(PingsStats pingsStats, ConnectionDetails connectionDetails);

    void onUnableToAccessInternet(AtomException atomException, PingsStats pingsStats, ConnectionDetails connectionDetails);
}
