/*
 * Values arrive only as changes: the checker never delivers the same value twice in a row.
 */
package com.lorrovia.sdk.android.internetavailabilitychecker;

/** Told when the device gains or loses a validated internet connection. */
public interface InternetConnectivityListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
